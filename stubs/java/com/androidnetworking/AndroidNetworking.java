/*
 * Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry here
 * serves, written from the app's calls (ApiClient). This class is the library's entry point:
 * initialize(Context) sets it up and post(String) starts a POST request to a URL. Requests go out for
 * real through OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient httpClient;

    /** Sets the library up: the one OkHttp client that every request is sent through. */
    public static void initialize(Context context) {
        // The context goes unused here, unlike in the library, which builds its client and request
        // queue from it.
        httpClient();
    }

    /** A form-encoded POST request to the given URL, to be filled in and then built. */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** The shared OkHttp client, made on first use. */
    public static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
