/*
 * Runs directly inside LayoutListener.onPreDraw. It reads the measured view's width and height and
 * hands them to PlayerActivity.applyVideoSize, which sizes the video output.
 */
package com.talnovik.RkPlus2023.ui.activity;

        class LayoutRunnable implements Runnable {

        final LayoutListener listener;

        LayoutRunnable(LayoutListener listener) {
        this.listener = listener;
        }

        @Override
        public void run() {
        listener.activity.applyVideoSize(listener.view.getWidth(), listener.view.getHeight());
        }
        }
