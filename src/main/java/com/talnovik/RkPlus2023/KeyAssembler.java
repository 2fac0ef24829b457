/*
 * Reads four strings from the app's resources once, in the constructor, and hands them back
 * unchanged through plain getters: getResult returns api_address, getEncoded returns api_key and
 * getLength returns api_group.
 */
package com.talnovik.RkPlus2023;

import android.content.res.Resources;

/**
 * The server settings every request needs, read from the app's resources (res/values/api.xml):
 * the API address, the XOR key of request and reply, the group sent with each request and the
 * product name of the user agent.
 */
public class KeyAssembler {

    /**
     * This field is public and not final, so any holder of the instance may overwrite it; the
     * other three are fixed at construction.
     */
    public String productName;
    private final String result;
    private final String encoded;
    private final String length;

    public KeyAssembler() {
        Resources resources = Application.getContext().getResources();
        productName = resources.getString(R.string.product_name);
        result = resources.getString(R.string.api_address);
        encoded = resources.getString(R.string.api_key);
        length = resources.getString(R.string.api_group);
    }

    public String getResult() {
        return result;
    }

    public String getEncoded() {
        return encoded;
    }

    public String getLength() {
        return length;
    }
}
