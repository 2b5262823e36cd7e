/*
 * Exercises the Home support-center screen against the stub server. setUp logs the observer in
 * over HTTP, builds Home and opens the screen from the drawer. Each test then fills the three
 * fields through submit and taps the submit view. The server's store is read under its own
 * monitor, and storedMessages takes a baseline count so that a test checks only the messages it
 * added. One test follows a sent message into the store and then closes the screen; the other
 * walks the field checks in order and then the offline path.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.HomeActivity;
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
public class SupportCenterFragmentTest {
    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The SessionPrefs and DatabasePrefs singletons are cleared first, so login's
        // SessionPrefs.getInstance builds a fresh instance rather than reusing one from an earlier
        // test in this sandbox.
        TestSupport.resetStatics();
        TestSupport.installApp();
        TestSupport.login("observer@example.com", "observer123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.toolbar_home_rl_nav).performClick();
        home.findViewById(R.id.layout_nav_ll_sup_cen).performClick();
        // The fragment is shown only once the main looper runs its transaction, so this polls for
        // the submit view for up to 5 s.
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_sup_cen_tv_submit) != null, 5_000);
    }

    private void submit(String email, String subject, String description) {
        ((EditText) home.findViewById(R.id.frag_sup_cen_et_email)).setText(email);
        ((EditText) home.findViewById(R.id.frag_sup_cen_et_sub)).setText(subject);
        ((EditText) home.findViewById(R.id.frag_sup_cen_et_desc)).setText(description);
        home.findViewById(R.id.frag_sup_cen_tv_submit).performClick();
    }

    private int storedMessages() {
        // The test holds the store's monitor for the whole read, as it does for every other store
        // access here.
        synchronized (server.store()) {
            return server.store().contactMessages.size();
        }
    }

    @Test
    public void feedbackIsStoredAndItsMessageShown() {
        int before = storedMessages();
        // The email has spaces at both ends, and the stored email is expected without them.
        submit(" obi@example.com ", "Late materials", "Ward 3 opened at noon.");
        // The send goes over HTTP, so this waits up to 10 s for the reply dialog to be showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you, we will get back to you.", TestSupport.dialogMessage());
        synchronized (server.store()) {
            assertEquals(before + 1, server.store().contactMessages.size());
            // The list held before entries, so the new message is at index before; for example,
            // with 2 earlier messages it is at index 2.
            JsonObject stored = server.store().contactMessages.get(before);
            assertEquals("obi@example.com", stored.get("email").getAsString());
            assertEquals("Late materials", stored.get("subject").getAsString());
            assertEquals("Ward 3 opened at noon.", stored.get("description").getAsString());
            // This is the id of the observer logged in during setUp.
            assertEquals("usr-observer-0003", stored.get("user").getAsString());
        }
        // Tapping the positive button closes the screen, so its submit view leaves the hierarchy.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.frag_sup_cen_tv_submit) == null, 2_000);
        assertNull(home.findViewById(R.id.frag_sup_cen_tv_submit));
    }

    @Test
    public void checksRunInOrderAndOfflineSendsNothing() {
        int before = storedMessages();
        // The checks fire in order: empty email, malformed email, empty subject, empty
        // description. Each later call fills the field that failed before it, so the next check is
        // the one reported, and blank input counts as empty.
        submit(" ", "", "");
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
        submit("obi@", "", "");
        assertEquals("Please enter valid email id", ShadowToast.getTextOfLatestToast());
        submit("obi@example.com", " ", "");
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast());
        submit("obi@example.com", "Late", " ");
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());

        // Removing the active network makes the next submit show the no-network dialog instead of
        // sending.
        TestSupport.offline();
        submit("obi@example.com", "Late", "Opened at noon.");
        // The condition never holds, so this only runs the looper for 300 ms to let the dialog
        // appear.
        TestSupport.waitFor(() -> false, 300);
        assertTrue(TestSupport.dialogMessage().startsWith("A network connection is required"));
        assertEquals(before, storedMessages());
    }
}
