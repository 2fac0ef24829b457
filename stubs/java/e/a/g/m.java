/*
 * Stand-in for the networking library that the app calls under the names e.a.*, written from the
 * app's calls (ApiClient). m is the listener of a request: a is told of a failure, b is handed the
 * OkHttp response of a request that succeeded.
 */
package e.a.g;

import okhttp3.Response;

public interface m {
    void a(e.a.e.a error);

    void b(Response response);
}
