/*
 * Stand-in for the Fast Android Networking library (com.androidnetworking), written from the app's
 * calls (ApiClient). The listener of a request: onError is told of a failure, onResponse is handed the
 * OkHttp response of a request that succeeded.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
