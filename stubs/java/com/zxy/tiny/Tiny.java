// Stand-in for Tiny (com.zxy.tiny): compresses an image file to a smaller JPEG in the app's cache dir.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Tiny {
    private static final int MAX_SIDE = 1280;
    private static final Tiny INSTANCE = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Job source(File file) {
        return new Job(file);
    }

    public class Job {
        private final File file;

        Job(File file) {
            this.file = file;
        }

        /** Compress to a file. */
        public Job asFile() {
            // asFile hands back the same job, so there is no withOptions step as on Tiny's file
            // compress engine; here the 1280-pixel longest side and JPEG quality 75 are fixed for
            // every call.
            return this;
        }

        /** Compresses on a background thread and reports on the main thread. */
        public void compress(FileCallback callback) {
            new Thread(() -> {
                String out = null;
                Throwable error = null;
                try {
                    out = compressToFile();
                } catch (Throwable t) {
                    error = t;
                }
                final String outfile = out;
                final Throwable t = error;
                new Handler(Looper.getMainLooper()).post(() -> callback.callback(t == null, outfile, t));
            }).start();
        }

        private String compressToFile() throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                throw new IOException("not an image: " + file);
            }
            side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                float scale = (float) MAX_SIDE / side;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File out = new File(application.getCacheDir(), "tiny_" + System.nanoTime() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream)) {
                    throw new IOException("JPEG encoding failed");
                }
            }
            return out.getPath();
        }
    }
}
