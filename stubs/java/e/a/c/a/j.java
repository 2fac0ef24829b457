/*
 * Stand-in for the networking library that the app calls under the names e.a.*, written from the
 * app's calls (ApiClient). j builds a form-encoded POST request: s adds a form field, u sets the
 * priority, v the User-Agent header, and t builds the request that p then sends.
 */
package e.a.c.a;

import java.util.ArrayList;
import java.util.List;

import e.a.c.e_2;

public class j {
    private final String url;
    private final List<String> formNames = new ArrayList<>();
    private final List<String> formValues = new ArrayList<>();
    private e_2 priority;
    private String userAgent;

    public j(String url) {
        this.url = url;
    }

    /** Adds a form field to the request body. */
    public j s(String name, String value) {
        formNames.add(name);
        formValues.add(value);
        return this;
    }

    /**
     * Sets the priority. Requests are sent one at a time, where p is called, so there is no queue
     * for it to order; it is only kept.
     */
    public j u(e_2 priority) {
        this.priority = priority;
        return this;
    }

    /** Sets the User-Agent header. */
    public j v(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** Builds the request. */
    public FormPostRequest t() {
        return new FormPostRequest(url, formNames, formValues, userAgent);
    }
}
