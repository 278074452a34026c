// Stand-in for the colour picker's listener (com.dingmouren.colorpicker.b_2).
package com.dingmouren.colorpicker;

public interface b_2 {
    /** Cancelled. */
    void a(a_2 picker);

    /** Confirmed with the chosen colour. */
    void b(a_2 picker, int color);

    /** The colour changed while choosing. */
    void a(a_2 picker, int color);
}
