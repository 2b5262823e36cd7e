/*
 * Shows the terms page from a fixed web address in a WebView with JavaScript enabled.
 */
package com.galviza.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

public class TermsAndServiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_term_and_service);

        WebView webView = (WebView) findViewById(R.id.act_term_and_service_wb);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://terms-and-conditions.example/");

    }
}
