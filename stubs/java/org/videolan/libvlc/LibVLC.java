/*
 * Stand-in for libVLC's LibVLC class, written from the app's calls (PlayerActivity,
 * VlcVideoActivity). libVLC's native code cannot run on the JVM, so this instance only keeps what
 * it is given: the context, the option list and the user agent.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context context;
    private final List<String> options;
    private String appName;
    private String httpUserAgent;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    /** The application name and the user agent sent with HTTP requests. */
    public void setUserAgent(String appName, String httpUserAgent) {
        this.appName = appName;
        this.httpUserAgent = httpUserAgent;
    }

    public void release() {
        // Only sets a flag that nothing reads, whereas libVLC frees its native instance.
        released = true;
    }
}
