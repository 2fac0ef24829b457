/*
 * Stand-in for libVLC's IVLCVout interface (the video output of a MediaPlayer), written from the
 * app's calls (PlayerActivity, VlcVideoActivity). libVLC's native code cannot run on the JVM; the
 * stand-in output keeps the views and window size it is given and draws nothing.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {

    /** Told when the output's surfaces are created or destroyed. */
    interface Callback {
        void onSurfacesCreated(IVLCVout vout);

        void onSurfacesDestroyed(IVLCVout vout);
    }

    /** Told the size of the video once it is known. */
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoView);

    void setVideoView(TextureView videoView);

    void setSubtitlesView(SurfaceView subtitlesView);

    void attachViews(OnNewVideoLayoutListener layoutListener);

    void detachViews();

    boolean areViewsAttached();

    void setWindowSize(int width, int height);

    /**
     * libVLC's interface also has addCallback, so no callback can be registered here.
     */
    void removeCallback(Callback callback);
}
