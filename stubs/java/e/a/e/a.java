/*
 * Stand-in for the networking library that the app calls under the names e.a.*, written from the
 * app's calls (ApiClient, ContentManager, the activities). e.a.e.a is the error a request ends
 * with: an Exception carrying the error body (d) and the error detail (f); a() gives the detail,
 * and so does getMessage(), since the app passes it on as a plain Exception.
 */
package e.a.e;

public class a extends Exception {
    private String errorBody;
    private String errorDetail;

    public a() {
    }

    /** The error detail. */
    public String a() {
        return errorDetail;
    }

    /** Sets the error body. */
    public void d(String errorBody) {
        this.errorBody = errorBody;
    }

    /** Sets the error detail. */
    public void f(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    @Override
    public String getMessage() {
        return errorDetail;
    }
}
