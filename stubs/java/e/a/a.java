/*
 * Stand-in for the networking library that the app calls under the names e.a.*, written from the
 * app's calls (ApiClient). This class is the library's entry point: a(Context) sets it up and
 * b(String) starts a POST request to a URL. Requests go out for real through OkHttp.
 */
package e.a;

import android.content.Context;

import okhttp3.OkHttpClient;

public class a {
    private static OkHttpClient httpClient;

    /** Sets the library up: the one OkHttp client that every request is sent through. */
    public static void a(Context context) {
        httpClient();
    }

    /** A form-encoded POST request to the given URL, to be filled in and then built. */
    public static e.a.c.a.j b(String url) {
        return new e.a.c.a.j(url);
    }

    /** The shared OkHttp client, made on first use. */
    public static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
