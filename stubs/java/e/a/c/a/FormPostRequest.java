/*
 * Stand-in for the networking library that the app calls under the names e.a.*, written from the
 * app's calls (ApiClient). This is the request that j.t() builds (the app never names its type):
 * p sends it through OkHttp and tells the listener how it went.
 */
package e.a.c.a;

import java.io.IOException;
import java.util.List;

import e.a.g.m;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class FormPostRequest {
    private final Request request;

    FormPostRequest(String url, List<String> formNames, List<String> formValues, String userAgent) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < formNames.size(); i++) {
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
     * listener has been told by the time this returns. A 2xx reply goes to b with the response; a
     * failed call, or any other status, goes to a with the error. The response is closed after b.
     */
    public void p(m listener) {
        Response response;
        try {
            response = e.a.a.httpClient().newCall(request).execute();
        } catch (IOException ioException) {
            e.a.e.a error = new e.a.e.a();
            error.f(ioException.getMessage() != null ? ioException.getMessage() : ioException.toString());
            listener.a(error);
            return;
        }
        try {
            if (response.isSuccessful()) {
                listener.b(response);
            } else {
                e.a.e.a error = new e.a.e.a();
                error.d(readBody(response));
                error.f("HTTP " + response.code() + " " + response.message());
                listener.a(error);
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
}
