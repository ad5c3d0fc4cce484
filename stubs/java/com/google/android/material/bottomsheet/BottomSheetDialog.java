/*
 * Stand-in for Material's BottomSheetDialog, which is not on Maven Central: a platform Dialog
 * placed at the bottom of the screen across its width, with the members this app calls.
 */
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class BottomSheetDialog extends Dialog {
    private final BottomSheetBehavior behavior = new BottomSheetBehavior();
    private boolean dismissWithAnimation;

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (dismissWithAnimation) getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    /** Slides the sheet out when it is dismissed. */
    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        this.dismissWithAnimation = dismissWithAnimation;
    }

    public BottomSheetBehavior getBehavior() {
        return behavior;
    }
}
