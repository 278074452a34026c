// Stand-in for the colour picker dialog (com.dingmouren.colorpicker.ColorPickerDialog): red, green and blue bars with a preview.
package com.dingmouren.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog {
    private final Context context;
    private final boolean supportAlpha;
    private final OnColorPickerListener listener;
    private int color;

    public ColorPickerDialog(Context context, int initialColor, boolean supportAlpha, OnColorPickerListener listener) {
        this.context = context;
        this.color = initialColor;
        this.supportAlpha = supportAlpha;
        this.listener = listener;
    }

    private int current() {
        return supportAlpha ? color : color | 0xFF000000;
    }

    /** Shows the dialog. */
    public void show() {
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
                    listener.onColorChange(ColorPickerDialog.this, current());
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
                .setPositiveButton("确定", (d, which) -> listener.onColorConfirm(this, current()))
                .setNegativeButton("取消", (d, which) -> listener.onColorCancel(this))
                .setOnCancelListener(d -> listener.onColorCancel(this))
                .show();
    }
}
