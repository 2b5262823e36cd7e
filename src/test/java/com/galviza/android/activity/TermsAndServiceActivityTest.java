package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsAndServiceActivityTest {
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
    }

    @Test
    public void signUpTermsLinkOpensTermsPage() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView terms = signUp.findViewById(R.id.act_sign_up_tv_terms);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Terms of Service", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(terms);
        Intent next = TestSupport.nextStartedActivity(1_000);
        assertEquals(TermsAndServiceActivity.class.getName(), next.getComponent().getClassName());
        TermsAndServiceActivity page = Robolectric.buildActivity(TermsAndServiceActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.act_term_and_service_wb);
        assertEquals("http://terms-and-conditions.example/", shadowOf(web).getLastLoadedUrl());
    }
}
