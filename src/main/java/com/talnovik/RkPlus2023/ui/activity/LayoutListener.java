/*
 * Waits for the view's next pre-draw pass, when the view has been measured, and removes itself so
 * it fires only once. It then has LayoutRunnable pass the view's width and height to
 * PlayerActivity.applyVideoSize.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;

        class LayoutListener implements ViewTreeObserver.OnPreDrawListener {

        final PlayerActivity activity;
        final View view;

        LayoutListener(final PlayerActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
        }

        @Override
        public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        new LayoutRunnable(this).run();
        return true;
        }

        }
