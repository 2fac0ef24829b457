/*
 * Stand-in for libVLC's MediaPlayer class, written from the app's calls (PlayerActivity,
 * VlcVideoActivity). libVLC's native code cannot run on the JVM, so this player decodes and draws
 * nothing: it keeps what it is given (media, time, position, scale, aspect ratio, views) and tells
 * its event listener, on the calling thread, of play (Playing), pause (Paused), stop (Stopped) and
 * time changes (TimeChanged).
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.File;

public class MediaPlayer {

    /** A player event; type is one of the constants below. */
    public static class Event {
        /**
         * These numbers are not libVLC's own event values; code that compares events by these
         * constant names works with either.
         */
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;
        public static final int TimeChanged = 6;
        public static final int Buffering = 7;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** An audio or subtitle track the player offers: its id and its name. */
    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final LibVLC libVlc;
    private final VideoOutput videoOutput = new VideoOutput();
    private EventListener eventListener;
    private Media media;
    private boolean playing;
    private boolean started;
    private long time;
    private float position;
    private float scale;
    private String aspectRatio;

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** A new media starts from its beginning. */
    public void setMedia(Media media) {
        this.media = media;
        time = 0;
        position = 0f;
    }

    public Media getMedia() {
        return media;
    }

    /** Plays the media that was set; without one there is nothing to play. */
    public void play() {
        if (media == null) {
            return;
        }
        // Time never moves while playing; only setTime changes it, so playback alone never brings
        // TimeChanged or EndReached, unlike libVLC.
        playing = true;
        started = true;
        notifyListener(Event.Playing);
    }

    public void play(Media media) {
        setMedia(media);
        play();
    }

    /** Plays a local file given by its path. */
    public void play(String path) {
        play(new Media(libVlc, Uri.fromFile(new File(path))));
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        notifyListener(Event.Paused);
    }

    /** Stops a started media (playing or paused); the time goes back to the start. */
    public void stop() {
        if (!started) {
            return;
        }
        playing = false;
        started = false;
        time = 0;
        position = 0f;
        notifyListener(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        playing = false;
        started = false;
        eventListener = null;
        media = null;
    }

    /** The length of the media in ms: unknown (0), since nothing is opened. */
    public long getLength() {
        return 0;
    }

    public long getTime() {
        return time;
    }

    /** Seeks to a time in ms; a time before the start seeks to the start. */
    public void setTime(long time) {
        this.time = Math.max(0, time);
        notifyListener(Event.TimeChanged);
    }

    public float getPosition() {
        return position;
    }

    /** Seeks to a position between 0 and 1. */
    public void setPosition(float position) {
        // Position and time are kept apart: setting one leaves the other unchanged, while in
        // libVLC both seek the same stream.
        this.position = position;
    }

    /** 0 fits the video to the window. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Forces an aspect ratio such as "16:9"; null goes back to the video's own. */
    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    /** The video track being played, or null when there is none (always, since nothing is decoded). */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /** The subtitle tracks, or null when there are none (always, since nothing is decoded). */
    public TrackDescription[] getSpuTracks() {
        return null;
    }

    /** The audio tracks, or null when there are none (always, since nothing is decoded). */
    public TrackDescription[] getAudioTracks() {
        return null;
    }

    private void notifyListener(int eventType) {
        if (eventListener != null) {
            // libVLC delivers events on the main thread after the fact; here onEvent runs inside
            // the call that caused it, before that call returns.
            eventListener.onEvent(new Event(eventType));
        }
    }

    /** The player's video output: it keeps its views and window size and draws nothing. */
    private static class VideoOutput implements IVLCVout {
        private SurfaceView videoSurface;
        private TextureView videoTexture;
        private SurfaceView subtitlesSurface;
        private OnNewVideoLayoutListener layoutListener;
        private boolean viewsAttached;
        private int windowWidth;
        private int windowHeight;

        @Override
        public void setVideoView(SurfaceView videoView) {
            videoSurface = videoView;
            videoTexture = null;
        }

        @Override
        public void setVideoView(TextureView videoView) {
            videoTexture = videoView;
            videoSurface = null;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesView) {
            subtitlesSurface = subtitlesView;
        }

        /**
         * The listener would be told the video size once frames arrive; none ever do here, so it
         * is only kept.
         */
        @Override
        public void attachViews(OnNewVideoLayoutListener layoutListener) {
            this.layoutListener = layoutListener;
            viewsAttached = true;
        }

        /** Drops the views; they are set again before the next attach. */
        @Override
        public void detachViews() {
            viewsAttached = false;
            layoutListener = null;
            videoSurface = null;
            videoTexture = null;
            subtitlesSurface = null;
        }

        @Override
        public boolean areViewsAttached() {
            return viewsAttached;
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }

        /** No callback is ever added to this output, so there is none to remove. */
        @Override
        public void removeCallback(Callback callback) {
        }
    }
}
