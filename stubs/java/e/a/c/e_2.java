/*
 * Stand-in for the networking library that the app calls under the names e.a.*, written from the
 * app's calls (ApiClient). e_2 is a request's priority; the app only ever asks for HIGH.
 */
package e.a.c;

public enum e_2 {
    HIGH
}
