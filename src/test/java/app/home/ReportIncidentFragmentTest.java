/*
 * Robolectric tests for reporting an incident as the agent: first the location fragment opened
 * from the incidents submenu, then ReportIncidentActivity. Saved reports are read back through the
 * local DatabaseHelper. Location pickers are answered by feeding a result intent with id and name
 * extras. Media is supplied by writing a photo to the file named in the camera intent's output
 * Uri. One test walks the validation toasts in their checking order, saves a draft twice and ends
 * on the thank-you screen even though the location permission is denied. The other shows that a
 * photo taken across an activity recreation is kept and that a later cancelled capture does not
 * replace it.
 */
package app.home;

import static com.galviza.android.TestSupport.dialogMessage;
import static com.galviza.android.TestSupport.login;
import static com.galviza.android.TestSupport.openIncidents;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.ReportIncidentActivity;
import com.galviza.android.activity.ThankYouIncidentActivity;
import com.galviza.android.model.CreateIncident;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import app.election.DatabaseHelper;

/** Job 14: report an incident (location, then the form), kept on the device ready to send. */
@RunWith(RobolectricTestRunner.class)
public class ReportIncidentFragmentTest {
    /**
     * Set in setUp; pick and both tests tap its views and read intents started by its host
     * activity.
     */
    private Fragment location;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        login("agent@example.com", "agent123");
        // Both media-read permissions are granted on the application before any screen opens, so
        // the media chooser needs no permission answer in these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        location = openIncidents(R.id.frag_sub_cat_ll_repo_inci);
    }

    @Test
    public void rulesInOrderThenTheReportIsKeptOnTheDeviceOnceAndReady() throws Exception {
        // gates[i] is the toast expected when views[i] is tapped. Each prerequisite is picked only
        // after its gate is checked: the LGA row fails with no state, then a state is picked; the
        // ward row fails with no LGA, then an LGA is picked; the poll unit row fails with no ward.
        String[] gates = {"Please Select State To Proceed", "Please select STATE first", "Please select LGA first", "Please select WARD first"};
        int[] views = {R.id.frag_repo_inci_bt_proceed, R.id.layout_add_ll_lga, R.id.layout_add_ll_ward, R.id.layout_add_ll_poll_unit};
        for (int i = 0; i < 4; i++) {
            location.getView().findViewById(views[i]).performClick();
            assertEquals(gates[i], ShadowToast.getTextOfLatestToast());
            if (i == 1) pick(R.id.layout_add_ll_state, "st01", "Lagos");
            if (i == 2) pick(R.id.layout_add_ll_lga, "lg0101", "Ikeja");
        }
        // After a ward is picked, a new state and LGA are chosen. The address "Fagge, Kano" and
        // the empty ward in the stored row show that changing the state clears the lower levels.
        pick(R.id.layout_add_ll_ward, "wd010101", "Ikeja Ward A");
        pick(R.id.layout_add_ll_state, "st02", "Kano");
        pick(R.id.layout_add_ll_lga, "lg0201", "Fagge");
        location.getView().findViewById(R.id.frag_repo_inci_bt_proceed).performClick();
        ReportIncidentActivity form = Robolectric.buildActivity(ReportIncidentActivity.class,
                shadowOf(location.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("Fagge, Kano", ((TextView) form.findViewById(R.id.act_repo_inc_tv_add)).getText().toString());
        // The toasts come in this order. After the first, a type is chosen; after the second, an
        // image is taken. The description is never filled, so the third tap shows "Enter
        // Description".
        String[] rules = {"Select Incident Type", "Please upload image or video", "Enter Description"};
        String path = null;
        for (int i = 0; i < 3; i++) {
            form.findViewById(R.id.act_repo_inc_bt_proceed).performClick();
            assertEquals(rules[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) chooseType(form, 0, 1);
            if (i == 1) path = takeImage(form);
        }
        // Opened before the saves so the same helper reads every row written by the two draft taps
        // and the final proceed.
        DatabaseHelper db = new DatabaseHelper(form);
        // A draft is stored even without a description, but with isReady 0, so it is not yet ready
        // to send.
        form.findViewById(R.id.act_repo_inc_bt_draft).performClick();
        assertEquals(0, db.getIncidents().get(0).getIsReady());
        assertEquals("Your Report is saved successfully. You can submit it later from Pending Reports.", dialogMessage());
        ((TextView) form.findViewById(R.id.act_repo_inc_et_note)).setText("Thugs at the gate");
        // After the note is entered and the checkbox tapped, the anonymous flag reads 1 in the
        // stored row.
        form.findViewById(R.id.act_repo_inc_cb).performClick();
        form.findViewById(R.id.act_repo_inc_bt_draft).performClick();
        form.findViewById(R.id.act_repo_inc_bt_proceed).performClick();
        // Request code 1 is answered with a denial for fine location, and the form still moves on
        // to the thank-you screen.
        form.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {-1});   // denied
        assertEquals(ThankYouIncidentActivity.class.getName(), TestSupport.nextStartedActivity(1_000).getComponent().getClassName());
        // One row after two draft saves and a proceed shows that each save updated the same report
        // instead of adding a new one.
        assertEquals(1, db.getIncidents().size());
        CreateIncident r = db.getIncidents().get(0);
        // The joined fields read: state Kano, LGA Fagge, an empty ward, type it01 and subtype
        // it0102 from chooseType(form, 0, 1), media type 1 for the photo, the taken path, the
        // note, the anonymous flag 1 and isReady 1.
        assertEquals("Kano|Fagge||it01|it0102|1|" + path + "|Thugs at the gate|1|1", String.join("|", r.getState_name(), r.getLga_name(),
                r.getWard_name(), r.getIncident_type_id(), r.getSub_incident_type_id(), "" + r.getMedia_type(), r.getMedia_path(), r.getNote(),
                "" + r.getIsAnnonymous(), "" + r.getIsReady()));
    }

    @Test
    public void aPhotoTakenWhileTheFormWasRecreatedIsKeptAndACancelledCaptureLeavesIt() throws Exception {
        pick(R.id.layout_add_ll_state, "st02", "Kano");
        location.getView().findViewById(R.id.frag_repo_inci_bt_proceed).performClick();
        ActivityController<ReportIncidentActivity> controller = Robolectric.buildActivity(ReportIncidentActivity.class,
                shadowOf(location.getActivity()).getNextStartedActivity()).setup();
        // The photo is written under the name from the camera intent of the first activity
        // instance, before that instance is recreated.
        String path = TestSupport.photo(((Uri) openCamera(controller.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT))
                .getLastPathSegment()).getPath();
        // recreate replaces the activity, so form is a new instance that never saw the camera
        // intent itself.
        ReportIncidentActivity form = controller.recreate().get();
        // Request code 22 with RESULT_OK and no data is delivered straight to the new instance.
        // The stored path below shows it still resolves the file named before recreation.
        shadowOf(form).callOnActivityResult(22, Activity.RESULT_OK, null);
        // A second capture is opened on the new instance and then cancelled; the stored path shows
        // the earlier photo stays attached.
        shadowOf(form).receiveResult(openCamera(form), Activity.RESULT_CANCELED, null);
        chooseType(form, 0, 1);
        form.findViewById(R.id.act_repo_inc_bt_draft).performClick();
        assertEquals(path, new DatabaseHelper(form).getIncidents().get(0).getMedia_path());
    }

    /** Taps a location row and answers the offline picker it started (job 11) with id and name. */
    private void pick(int row, String id, String name) {
        location.getView().findViewById(row).performClick();
        Intent started = shadowOf(location.getActivity()).getNextStartedActivity();
        // receiveResult matches the result to the intent the fragment started, so the fragment's
        // own result handling runs with these id and name extras.
        shadowOf(location.getActivity()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", name));
    }

    private static void chooseType(ReportIncidentActivity form, int group, int child) {
        ExpandableListView list = form.findViewById(R.id.act_repo_inc_elv);
        // The group must be expanded first; getFlatListPosition gives no usable position for a
        // child of a collapsed group.
        list.expandGroup(group);
        // The packed group and child position is turned into a flat list position, so the click
        // reaches the list's child-click handling.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** "Take Image" in the media dialog; returns the camera intent. */
    private static Intent openCamera(ReportIncidentActivity form) {
        form.findViewById(R.id.act_repo_inc_fl).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this chooser, "Take Image" is item index 2; it must be checked before the positive
        // button acts on it.
        chooser.getListView().setItemChecked(2, true);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, so the camera intent
        // has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** "Take Image", then the camera writes a photo to the file the app named. Returns its path. */
    private static String takeImage(ReportIncidentActivity form) throws Exception {
        Intent camera = openCamera(form);
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // The path is captured before RESULT_OK is delivered, so the caller can compare it with
        // the stored media path.
        String path = TestSupport.photo(name).getPath();
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        return path;
    }
}
