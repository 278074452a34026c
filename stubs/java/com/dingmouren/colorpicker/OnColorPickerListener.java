// Stand-in for the colour picker's listener (com.dingmouren.colorpicker.OnColorPickerListener).
package com.dingmouren.colorpicker;

public interface OnColorPickerListener {
    /** Cancelled. */
    void onColorCancel(ColorPickerDialog picker);

    /** Confirmed with the chosen colour. */
    void onColorConfirm(ColorPickerDialog picker, int color);

    /** The colour changed while choosing. */
    void onColorChange(ColorPickerDialog picker, int color);
}
