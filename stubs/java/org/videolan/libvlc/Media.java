/*
 * Stand-in for libVLC's Media class, written from the app's calls (PlayerActivity,
 * VlcVideoActivity). libVLC's native code cannot run on the JVM, so a Media only keeps its
 * location; nothing is opened or parsed, so it knows no tracks.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final LibVLC libVlc;
    private final Uri uri;
    private boolean released;

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
    }

    /** The location this media was made from. */
    public Uri getUri() {
        return uri;
    }

    /**
     * Only sets a flag; in libVLC a Media is reference-counted and release frees it once no holder
     * remains.
     */
    public void release() {
        released = true;
    }

    /** The number of elementary streams found in the media: none, since nothing is parsed. */
    public int getTrackCount() {
        return 0;
    }

    /** The track at the index, or null when there is no such track (always, here). */
    public Track getTrack(int index) {
        return null;
    }

    /** An elementary stream of a media. */
    public static class Track {
        /** Track kinds. */
        public static class Type {
            public static final int Video = 1;
        }

        /** One of the Type values. */
        public final int type;

        Track(int type) {
            this.type = type;
        }
    }

    /** A video stream: codec, picture size, sample aspect ratio and orientation. */
    public static class VideoTrack extends Track {
        public final String originalCodec;
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        VideoTrack(String originalCodec, int width, int height, int sarNum, int sarDen, int orientation) {
            super(Type.Video);
            this.originalCodec = originalCodec;
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }
}
