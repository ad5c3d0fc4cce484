/*
 * Stand-in for Material's BottomSheetBehavior, which is not on Maven Central. The stand-in sheet
 * always shows its whole content, so every state looks expanded.
 */
package com.google.android.material.bottomsheet;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;

    public void setState(int state) {
    }
}
