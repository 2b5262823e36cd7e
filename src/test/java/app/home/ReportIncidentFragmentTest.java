package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galviza.android.R;
import com.galviza.android.TestSupport;
import com.galviza.android.activity.IncidentDetailActivityTest;
import com.galviza.android.activity.ReportIncidentActivity;
import com.galviza.android.activity.SelectStateOfflineActivity;
import com.galviza.android.activity.ThankYouIncidentActivity;
import com.galviza.android.model.CreateIncident;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.election.DatabaseHelper;

/** Job 14: report an incident (location, then the form), kept on the device ready to send. */
@RunWith(RobolectricTestRunner.class)
public class ReportIncidentFragmentTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        IncidentDetailActivityTest.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the roots of the first test's data directory in a static cache. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    @Test
    public void proceededReportIsStoredReadyAndThanksTheUser() throws Exception {
        Fragment location = IncidentListFragmentTest.open(R.id.frag_sub_cat_ll_repo_inci);
        pick(location, R.id.layout_add_ll_state, "st01", "Lagos");
        pick(location, R.id.layout_add_ll_lga, "lg0101", "Ikeja");
        ReportIncidentActivity form = proceed(location);
        assertEquals("Ikeja, Lagos", ((TextView) form.findViewById(R.id.act_repo_inc_tv_add)).getText().toString());
        chooseType(form, 0, 1);
        String path = takeImage(form);
        ((TextView) form.findViewById(R.id.act_repo_inc_et_note)).setText("Thugs at the gate");
        form.findViewById(R.id.act_repo_inc_cb).performClick();
        form.findViewById(R.id.act_repo_inc_bt_proceed).performClick();
        form.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(ThankYouIncidentActivity.class.getName(), TestSupport.nextStartedActivity(1_000).getComponent().getClassName());
        List<CreateIncident> rows = new DatabaseHelper(form).getIncidents();
        assertEquals(1, rows.size());
        CreateIncident r = rows.get(0);
        assertEquals("Lagos|Ikeja||it01|it0102|1|" + path + "|Thugs at the gate|1|1", r.getState_name() + "|" + r.getLga_name() + "|" + r.getWard_name()
                + "|" + r.getIncident_type_id() + "|" + r.getSub_incident_type_id() + "|" + r.getMedia_type() + "|" + r.getMedia_path()
                + "|" + r.getNote() + "|" + r.getIsAnnonymous() + "|" + r.getIsReady());
    }

    @Test
    public void rulesInOrderFreshNamesAfterARepickAndOneRowPerDraft() throws Exception {
        Fragment location = IncidentListFragmentTest.open(R.id.frag_sub_cat_ll_repo_inci);
        String[] gates = {"Please Select State To Proceed", "Please select STATE first", "Please select LGA first", "Please select WARD first"};
        int[] views = {R.id.frag_repo_inci_bt_proceed, R.id.layout_add_ll_lga, R.id.layout_add_ll_ward, R.id.layout_add_ll_poll_unit};
        for (int i = 0; i < 4; i++) {
            location.getView().findViewById(views[i]).performClick();
            assertEquals(gates[i], ShadowToast.getTextOfLatestToast());
            if (i == 1) pick(location, R.id.layout_add_ll_state, "st01", "Lagos");
            if (i == 2) pick(location, R.id.layout_add_ll_lga, "lg0101", "Ikeja");
        }
        pick(location, R.id.layout_add_ll_ward, "wd010101", "Ikeja Ward A");
        pick(location, R.id.layout_add_ll_state, "st02", "Kano");
        ReportIncidentActivity form = proceed(location);
        assertEquals("Kano", ((TextView) form.findViewById(R.id.act_repo_inc_tv_add)).getText().toString());

        form.findViewById(R.id.act_repo_inc_bt_proceed).performClick();
        assertEquals("Select Incident Type", ShadowToast.getTextOfLatestToast());
        chooseType(form, 1, 0);
        form.findViewById(R.id.act_repo_inc_bt_proceed).performClick();
        assertEquals("Please upload image or video", ShadowToast.getTextOfLatestToast());
        takeImage(form);
        form.findViewById(R.id.act_repo_inc_bt_proceed).performClick();
        assertEquals("Enter Description", ShadowToast.getTextOfLatestToast());

        DatabaseHelper db = new DatabaseHelper(form);
        form.findViewById(R.id.act_repo_inc_bt_draft).performClick();
        assertEquals(0, db.getIncidents().get(0).getIsReady());
        ((TextView) form.findViewById(R.id.act_repo_inc_et_note)).setText("Cards missing");
        form.findViewById(R.id.act_repo_inc_bt_draft).performClick();
        assertEquals(1, db.getIncidents().size());
        assertEquals("Cards missing", db.getIncidents().get(0).getNote());
        assertEquals(1, db.getIncidents().get(0).getIsReady());
        assertEquals("Your Report is saved successfully. You can submit it later from Pending Reports.", IncidentDetailActivityTest.dialogMessage());
    }

    /** Taps a location row and answers the offline picker it started (job 11) with id and name. */
    private static void pick(Fragment f, int row, String id, String name) {
        f.getView().findViewById(row).performClick();
        Intent started = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(SelectStateOfflineActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(f.getActivity()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", name));
    }

    private static ReportIncidentActivity proceed(Fragment location) {
        location.getView().findViewById(R.id.frag_repo_inci_bt_proceed).performClick();
        Intent next = shadowOf(location.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(ReportIncidentActivity.class, next).setup().get();
    }

    private static void chooseType(ReportIncidentActivity form, int group, int child) {
        ExpandableListView list = form.findViewById(R.id.act_repo_inc_elv);
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
    }

    /** "Take Image" in the media dialog; the camera writes a photo to the file the app named. Returns its path. */
    public static String takeImage(ReportIncidentActivity form) throws Exception {
        form.findViewById(R.id.act_repo_inc_fl).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().setItemChecked(2, true);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(form.getFilesDir(), "Reporter 2022/" + out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(photo.length() > 0);
        return photo.getPath();
    }
}
