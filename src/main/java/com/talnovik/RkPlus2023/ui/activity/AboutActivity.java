/*
 * Loads one fixed web address into the layout's WebView when the screen is created, so the page is
 * fetched again each time the activity is created.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnovik.RkPlus2023.R;

public class AboutActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        webView = findViewById(R.id.webview);
        webView.loadUrl("https://google.com");
    }
}
