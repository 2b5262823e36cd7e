/*
 * Builds the web page screen on its own, with no intent extras, and checks the URL its WebView was
 * told to load, as recorded by the Robolectric WebView shadow.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galviza.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsAndServiceActivityTest {

    @Test
    public void loadsTheTermsPage() {
        TermsAndServiceActivity activity = Robolectric.buildActivity(TermsAndServiceActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.act_term_and_service_wb);
        assertEquals("https://terms-and-conditions.example/", shadowOf(webView).getLastLoadedUrl());
    }
}
