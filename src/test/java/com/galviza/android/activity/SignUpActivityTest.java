/*
 * Robolectric tests drive the sign-up form against the stub server. Each test starts from a fresh
 * server handle, reset statics and a new install, then builds a live SignUpActivity. The helpers
 * type positional values into the seven text fields and click the sign-up button. The tests check
 * the validation toasts, the user stored after a successful sign-up, the refusal of an existing
 * email, the offline dialog and the terms link. Reads of the server store are made while holding
 * the store's lock.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    /**
     * Field ids in form order. fill() maps its positional values through this array, and
     * checksEachFieldInOrder depends on the order matching the order in which the screen validates
     * the fields.
     */
    private static final int[] FIELDS = {R.id.act_sign_up_et_fname, R.id.act_sign_up_et_lname, R.id.act_sign_up_et_anonymous,
            R.id.act_sign_up_et_email, R.id.act_sign_up_et_mobile, R.id.act_sign_up_et_pass, R.id.act_sign_up_et_conf_pass};
    private StubServer server;
    private SignUpActivity activity;

    /**
     * setup() takes the activity through create, start and resume, so its views and click handlers
     * are live before any test touches them.
     */
    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    /**
     * Sets every field, clearing those past the given values. For example, fill("a", "b") sets
     * first and last name and blanks the other five fields. Values past the seventh are ignored.
     */
    private void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) ((EditText) activity.findViewById(FIELDS[i])).setText(i < values.length ? values[i] : "");
    }

    private void signUp() {
        // Validation failures show a toast that the tests read straight after this call, without
        // waiting.
        activity.findViewById(R.id.act_sign_up_bt_sign_up).performClick();
    }

    @Test
    public void signUpStoresUserAndOpensLogin() {
        // The email is typed in mixed case, but the store lookup below uses the lower-cased
        // address. The mobile number contains spaces.
        fill("Femi", "Bello", "Femi88", "Femi@Example.com", "0803 111 2222", "secret1", "secret1");
        ((CheckBox) activity.findViewById(R.id.act_sign_up_cb)).setChecked(true);
        signUp();
        // Waits up to 10 000 ms for the activity to finish, because the toast and the next screen
        // are only checked after the registration completes.
        TestSupport.waitFor(activity::isFinishing, 10_000);
        assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStartedActivity(1_000).getComponent().getClassName());
        synchronized (server.store()) {
            JsonObject user = server.store().userByLogin("femi@example.com");
            // The anonymous name must keep the exact case it was typed with.
            assertEquals("Femi88", user.get("anonymous").getAsString());
        }
    }

    @Test
    public void checksEachFieldInOrder() {
        String[] full = {"Femi", "Bello", "Femi2", "femi2@example.com", "0803", "secret1", "secret1"};
        String[] messages = {"Enter First Name", "Enter Last Name", "Enter Anonymous Name", "Enter Email Address",
                "Enter Mobile Number", "Enter Password", "Confirm Password"};
        // Arrays.copyOf(full, i) keeps the first i values, so field i is the first blank one. For
        // example, i = 3 fills both names and the anonymous name, leaves email blank, and expects
        // "Enter Email Address". With i = 0 every field is blank and only the first-name message
        // is expected.
        for (int i = 0; i < messages.length; i++) {
            fill(java.util.Arrays.copyOf(full, i));
            signUp();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        // Every field is present but the email has nothing after the @, so the format check is
        // expected to run after all the presence checks.
        fill("Femi", "Bello", "Femi2", "femi2@", "0803", "secret1", "secret1");
        signUp();
        assertEquals("Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        fill("Femi", "Bello", "Femi2", "femi2@example.com", "0803", "secret1", "secret2");
        signUp();
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());
        // All values are valid but the terms checkbox was never ticked in this test, so only the
        // terms message remains.
        fill(full);
        signUp();
        assertEquals("Please accept Zabe Terms of Service", ShadowToast.getTextOfLatestToast());
        // A timeout of 0 must find no started activity, proving that none of the failed attempts
        // navigated anywhere.
        assertNull(TestSupport.nextStartedActivity(0));
    }

    @Test
    public void existingEmailIsRefusedAndOfflineShowsDialog() {
        // This address is expected to already exist in the stub server's data, so the server
        // refuses the registration.
        fill("Ada", "Obi", "Someone", "agent@example.com", "0801", "pw1234", "pw1234");
        ((CheckBox) activity.findViewById(R.id.act_sign_up_cb)).setChecked(true);
        signUp();
        // Waits for the server's refusal toast, then asserts it so that a timeout fails with a
        // clear message.
        TestSupport.waitFor(() -> "Email Already Exists.".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals("Email Already Exists.", ShadowToast.getTextOfLatestToast());

        TestSupport.offline();
        // The request count is taken before the offline click. The assertion below then proves
        // that the click sent nothing to the server.
        int requests = server.store().requests.size();
        signUp();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("No Internet Connection", TestSupport.dialogTitle());
        assertEquals(requests, server.store().requests.size());
    }

    @Test
    public void termsLinkOpensTermsPage() {
        TextView terms = activity.findViewById(R.id.act_sign_up_tv_terms);
        Spanned text = (Spanned) terms.getText();
        // Calls the first clickable span in the terms text directly, standing in for a tap on the
        // link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Intent next = TestSupport.nextStartedActivity(1_000);
        assertEquals(TermsAndServiceActivity.class.getName(), next.getComponent().getClassName());
        // Builds the terms page from the exact intent the sign-up screen started, then reads the
        // URL it handed to its WebView.
        TermsAndServiceActivity page = Robolectric.buildActivity(TermsAndServiceActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.act_term_and_service_wb);
        assertEquals("https://terms-and-conditions.example/", shadowOf(web).getLastLoadedUrl());
    }
}
