/*
 * Tests the resource list's download flow. The activity lists two resources from the stub server,
 * and tapping a row's download icon requests media-read permissions. Once they are granted, the
 * file is downloaded into app storage and opened with a view intent, and a second tap opens the
 * local copy. answerPermission plays the permission answer back by hand, because the request
 * arrives as a started activity whose result the test must deliver. Other tests cover a denied
 * permission, no network, and a storage folder that cannot be created.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.election.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class ResourceCenterActivityTest {
    /**
     * The two permissions in the order the request lists them. The same array serves as the set to
     * grant and as the names echoed in the result.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * The extra key under which the platform's permission request intent carries the requested
     * permission names.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        TestSupport.login("observer@example.com", "observer123");
        // Removing any earlier download makes the first tap download the file rather than open an
        // existing copy.
        new File(AppStorage.getStorageDirectory(), "observer-guide.pdf").delete();
    }

    private RecyclerView listed(ResourceCenterActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.act_res_cen_rv);
        // Waits until the adapter is set and both rows exist as laid-out children, because the
        // tests tap row 0.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 2, 10_000);
        assertEquals(2, rv.getChildCount());
        return rv;
    }

    /** The system's part: the permission dialog answered, its result delivered back to the activity. */
    private void answerPermission(ResourceCenterActivity activity, int result) {
        // The permission request must be started within 1 second, and its second requested name
        // must be the video permission.
        Intent request = TestSupport.nextStartedActivity(1_000);
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, request.getStringArrayExtra(NAMES)[1]);
        // Only a grant updates the app's permission state, so the activity's own permission check
        // agrees with the result delivered. A denial leaves both permissions ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        // The results array holds one entry per name in MEDIA, both set to the same value.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, MEDIA).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result, result}));
    }

    @Test
    public void tapDownloadsTheFileThenOpensTheLocalCopy() throws Exception {
        ResourceCenterActivity activity = Robolectric.buildActivity(ResourceCenterActivity.class).setup().get();
        RecyclerView rv = listed(activity);
        rv.getChildAt(0).findViewById(R.id.rt_res_cen_iv_download).performClick();
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        // The download finishes in the background, so the view intent is awaited for up to 10
        // seconds.
        Intent view = TestSupport.nextStartedActivity(10_000);
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("File downloaded in APC-EM folder in your device", ShadowToast.getTextOfLatestToast());
        File file = new File(AppStorage.getStorageDirectory(), "observer-guide.pdf");
        // The saved file must begin with the PDF header, which shows the body was written and not
        // just an empty file created.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("%PDF-1.4"));

        // The file now exists, so this tap skips the download and reopens the same uri.
        rv.getChildAt(0).findViewById(R.id.rt_res_cen_iv_download).performClick();
        assertEquals("Opening File", ShadowToast.getTextOfLatestToast());
        assertEquals(view.getData(), TestSupport.nextStartedActivity(1_000).getData());
    }

    @Test
    public void deniedPermissionOrNoNetworkDownloadsNothing() {
        ResourceCenterActivity activity = Robolectric.buildActivity(ResourceCenterActivity.class).setup().get();
        RecyclerView rv = listed(activity);
        rv.getChildAt(0).findViewById(R.id.rt_res_cen_iv_download).performClick();
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Please allow storage permission to continue!", ShadowToast.getTextOfLatestToast());

        // With permission granted but no network, the download starts, as the toast shows, and
        // then stops at the network dialog. No file is left behind and no activity starts within
        // 200 ms.
        TestSupport.offline();
        rv.getChildAt(0).findViewById(R.id.rt_res_cen_iv_download).performClick();
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.dialogMessage().startsWith("A network connection is required"));
        assertFalse(new File(AppStorage.getStorageDirectory(), "observer-guide.pdf").exists());
        assertNull(TestSupport.nextStartedActivity(200));
    }

    @Test
    public void aStorageFolderThatCannotBeMadeReportsAFailedDownload() throws Exception {
        // The storage directory is deleted first so that its parent is empty and can be replaced
        // by a plain file. The directory then cannot be created, and the finally block restores
        // the folder for later tests.
        File root = AppStorage.getStorageDirectory().getParentFile();
        AppStorage.getStorageDirectory().delete();
        assertTrue(root.delete() && root.createNewFile());   // a file where the folder would go
        try {
            ResourceCenterActivity activity = Robolectric.buildActivity(ResourceCenterActivity.class).setup().get();
            listed(activity).getChildAt(0).findViewById(R.id.rt_res_cen_iv_download).performClick();
            answerPermission(activity, PackageManager.PERMISSION_GRANTED);
            // The failure is reported as a toast after the download attempt, so the toast is
            // polled for up to 10 seconds.
            TestSupport.waitFor(() -> "File download failed".equals(ShadowToast.getTextOfLatestToast()), 10_000);
            assertEquals("File download failed", ShadowToast.getTextOfLatestToast());
        } finally {
            root.delete();
            root.mkdirs();
        }
    }
}
