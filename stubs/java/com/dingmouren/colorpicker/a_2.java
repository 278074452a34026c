// Stand-in for the colour picker dialog (com.dingmouren.colorpicker.a_2): red, green and blue bars with a preview.
package com.dingmouren.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class a_2 {
    private final Context context;
    private final boolean supportAlpha;
    private final b_2 listener;
    private int color;

    public a_2(Context context, int initialColor, boolean supportAlpha, b_2 listener) {
        this.context = context;
        this.color = initialColor;
        this.supportAlpha = supportAlpha;
        this.listener = listener;
    }

    private int current() {
        return supportAlpha ? color : color | 0xFF000000;
    }

    /** Shows the dialog. */
    public void a() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, 0);
        View preview = new View(context);
        preview.setBackgroundColor(current());
        box.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        for (int i = 0; i < 3; i++) {
            final int shift = 16 - 8 * i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((color >> shift) & 0xFF);
            bar.setProgressTintList(ColorStateList.valueOf(0xFF000000 | 0xFF << shift));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xFF << shift)) | (progress << shift);
                    preview.setBackgroundColor(current());
                    listener.a(a_2.this, current());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            box.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        }
        new AlertDialog.Builder(context)
                .setView(box)
                .setPositiveButton("确定", (d, which) -> listener.b(this, current()))
                .setNegativeButton("取消", (d, which) -> listener.a(this))
                .setOnCancelListener(d -> listener.a(this))
                .show();
    }
}
