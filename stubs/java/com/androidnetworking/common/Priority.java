/*
 * Stand-in for the Fast Android Networking library (com.androidnetworking), written from the app's
 * calls (ApiClient). Priority is a request's priority; the app only ever asks for HIGH.
 */
package com.androidnetworking.common;

public enum Priority {
    /**
     * The library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
