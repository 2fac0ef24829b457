package com.talnovik.RkPlus2023.ui.custome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * It has only the two-argument constructor, so it can be created from layout XML but not from code
 * with a context alone.
 */
public class FocusFixFrameLayout extends FrameLayout {

    public FocusFixFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Only clears focus while the view is still attached to a parent
    @Override
    public void clearFocus() {
        if (getParent() != null)
            super.clearFocus();
    }

}
