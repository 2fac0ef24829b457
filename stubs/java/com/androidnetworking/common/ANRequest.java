/*
 * Stand-in for the Fast Android Networking library (com.androidnetworking), written from the app's
 * calls (ApiClient). PostRequestBuilder builds a form-encoded POST request: addBodyParameter adds a
 * form field, setPriority sets the priority, setUserAgent the User-Agent header, and build gives the
 * request that getAsOkHttpResponse then sends through OkHttp, telling the listener how it went.
 */
package com.androidnetworking.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private final Request request;

    ANRequest(String url, List<String> formNames, List<String> formValues, String userAgent) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < formNames.size(); i++) {
            // Each pair is sent as given, so a repeated name goes out twice; the library keeps
            // body parameters in a map, where the last value wins.
            form.add(formNames.get(i), formValues.get(i));
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        request = builder.build();
    }

    /**
     * Sends the request on the calling thread (the app permits network on the main thread), so the
     * listener has been told by the time this returns. A 2xx reply goes to onResponse; a failed call,
     * or any other status, goes to onError. The response is closed after onResponse.
     */
    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        Response response;
        try {
            response = AndroidNetworking.httpClient().newCall(request).execute();
        } catch (IOException ioException) {
            ANError error = new ANError();
            error.setErrorDetail(ioException.getMessage() != null ? ioException.getMessage() : ioException.toString());
            listener.onError(error);
            return;
        }
        try {
            if (response.isSuccessful()) {
                listener.onResponse(response);
            } else {
                ANError error = new ANError();
                error.setErrorBody(readBody(response));
                // This detail, like the I/O message above, differs from the library's fixed
                // details such as "responseFromServerError" and "connectionError", and no error
                // code is set.
                error.setErrorDetail("HTTP " + response.code() + " " + response.message());
                listener.onError(error);
            }
        } finally {
            response.close();
        }
    }

    private static String readBody(Response response) {
        try {
            return response.body() != null ? response.body().string() : null;
        } catch (IOException ioException) {
            return null;
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final List<String> formNames = new ArrayList<>();
        private final List<String> formValues = new ArrayList<>();
        private Priority priority;
        private String userAgent;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String name, String value) {
            formNames.add(name);
            formValues.add(value);
            return this;
        }

        /**
         * Requests are sent one at a time, where getAsOkHttpResponse is called, so there is no queue
         * for the priority to order; it is only kept.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public PostRequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, formNames, formValues, userAgent);
        }
    }
}
