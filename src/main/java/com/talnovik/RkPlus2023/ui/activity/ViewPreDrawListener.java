/*
 * One-shot pre-draw hook: on the view's first pre-draw it removes itself, reports the view's
 * laid-out size through PreDrawRunnable, and returns true so drawing goes on.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;

class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ExoPlayerActivity activity;
    final View view;

    ViewPreDrawListener(ExoPlayerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        new PreDrawRunnable(this).run();
        return true;
    }
}
