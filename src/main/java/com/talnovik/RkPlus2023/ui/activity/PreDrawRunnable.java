/*
 * When run, passes the listener's view's current width and height to that listener's activity
 * through onSurfaceSized.
 */
package com.talnovik.RkPlus2023.ui.activity;

class PreDrawRunnable implements Runnable {
    final ViewPreDrawListener listener;

    PreDrawRunnable(ViewPreDrawListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.onSurfaceSized(listener.view.getWidth(), listener.view.getHeight());
    }
}
