/*
 * Stand-in for Material's BottomSheetBehavior, which is not on Maven Central: it keeps the
 * sheet's state; the stand-in dialog always shows its whole content.
 */
package com.google.android.material.bottomsheet;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;

    private int state = STATE_EXPANDED;

    /** Sets the state. */
    public void e(int state) {
        this.state = state;
    }
}
