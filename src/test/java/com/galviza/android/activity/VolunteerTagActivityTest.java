/*
 * Robolectric tests of the volunteer tag screen for the observer user, whose stored image is
 * removed so each test starts without a photo. A selfie is taken through a camera intent that
 * writes to an output Uri. After the user confirms, the image is uploaded to the stub server's
 * object store and saved to the profile as a key, then fetched back and shown. The test also
 * checks the shared card and a selfie that arrives after the activity is recreated. Offline,
 * nothing is loaded.
 */
package com.galviza.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galviza.android.R;
import com.galviza.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VolunteerTagActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server = TestSupport.server();
        TestSupport.resetStatics();
        TestSupport.installApp();
        synchronized (server.store()) {
            // With no image on the user, the screen is expected to show the no-photo layout first.
            server.store().users.get("usr-observer-0003").remove("image");
        }
        TestSupport.login("observer@example.com", "observer123");
    }

    /**
     * Returns the visibility constant of the view with the given id.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void aSelfieTakenWhileTheScreenWasRecreatedIsStillOfferedForUpload() throws Exception {
        ActivityController<VolunteerTagActivity> controller = Robolectric.buildActivity(VolunteerTagActivity.class).setup();
        TestSupport.waitFor(() -> shown(controller.get(), R.id.act_vol_tag_ll_no_detail) == View.VISIBLE, 10_000);
        controller.get().findViewById(R.id.act_vol_tag_tv_take_selfie).performClick();
        // The Uri where the camera intent asks for the photo to be written.
        Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = controller.get().getContentResolver().openOutputStream(output)) {
            // Writes a 64×48 JPEG to that Uri before the screen is recreated, standing in for the
            // camera's output.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        VolunteerTagActivity tag = controller.recreate().get();
        // The result is delivered to the recreated instance with request code 22. The upload
        // prompt must still appear there.
        shadowOf(tag).callOnActivityResult(22, Activity.RESULT_OK, null);
        assertEquals("Are you sure you want to upload this image?", TestSupport.dialogMessage());
    }

    @Test
    public void selfieUploadedToS3SavedToProfileThenCardShared() throws Exception {
        VolunteerTagActivity tag = Robolectric.buildActivity(VolunteerTagActivity.class).setup().get();
        TestSupport.waitFor(() -> shown(tag, R.id.act_vol_tag_ll_no_detail) == View.VISIBLE, 10_000);
        assertEquals("Chinedu Eze", ((TextView) tag.findViewById(R.id.act_vol_tag_tv_name)).getText().toString());
        // The displayed id is masked except for its last four characters, which here come from the
        // user id.
        assertEquals("XXXX XXXX XXXX 0003", ((TextView) tag.findViewById(R.id.act_vol_tag_tv_id)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) tag.findViewById(R.id.act_vol_tag_iv_barcode)).getDrawable()).getBitmap();
        // The barcode bitmap is expected to be 800×200.
        assertEquals(800 + "x" + 200, barcode.getWidth() + "x" + barcode.getHeight());

        // The camera writes the selfie where the app asked, then returns.
        tag.findViewById(R.id.act_vol_tag_tv_take_selfie).performClick();
        Intent camera = shadowOf(tag).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG is encoded with ImageIO, so its exact bytes are known and can be compared with
        // the stored object below.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (OutputStream out = tag.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        // receiveResult pairs the recorded camera intent with its request code and delivers
        // RESULT_OK.
        shadowOf(tag).receiveResult(camera, Activity.RESULT_OK, null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to upload this image?", TestSupport.dialogMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 20 000 ms for the upload and the profile update to finish.
        TestSupport.waitFor(() -> shown(tag, R.id.act_vol_tag_ll_prof_detail) == View.VISIBLE, 20_000);

        String key;
        synchronized (server.store()) {
            key = server.store().users.get("usr-observer-0003").get("image").getAsString();
            // The key is the path prefix, the user id and IMG_ followed by eight digits, an
            // underscore and six digits, ending in .jpg.
            assertTrue(key, key.matches("zabe-test/usr-observer-0003/IMG_\\d{8}_\\d{6}\\.jpg"));
            // The object is looked up under the media path prefix plus the saved key, and it must
            // hold exactly the uploaded bytes.
            Map.Entry<String, byte[]> stored = server.store().objects.entrySet().stream()
                    .filter(e -> e.getKey().equals("/election-media/" + key)).findFirst().get();
            assertArrayEquals(jpeg.toByteArray(), stored.getValue());
        }
        assertEquals(View.GONE, shown(tag, R.id.act_vol_tag_ll_no_detail));
        // A hidden progress bar marks the end of the image fetch. The request log must show a GET
        // for the saved key.
        TestSupport.waitFor(() -> shown(tag, R.id.act_vol_tag_pb) == View.GONE, 10_000);
        synchronized (server.store()) {
            assertTrue(server.store().requests.contains("GET /media/" + key));
        }
        Bitmap photo = ((BitmapDrawable) ((ImageView) tag.findViewById(R.id.act_vol_tag_iv_uploaded)).getDrawable()).getBitmap();
        // The shown photo is expected to be 48×48, although the upload was 64×48.
        assertEquals("48x48", photo.getWidth() + "x" + photo.getHeight());

        tag.findViewById(R.id.act_vol_tag_tv_download).performClick();
        Intent share = TestSupport.nextStartedActivity(1_000);
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND + " image/*", share.getAction() + " " + share.getType());
        Uri card = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(tag.getContentResolver().openInputStream(card).readAllBytes().length > 0);

        tag.findViewById(R.id.act_vol_tag_tv_update_photo).performClick();
        // Choosing to update the photo brings back the no-photo layout.
        assertEquals(View.VISIBLE, shown(tag, R.id.act_vol_tag_ll_no_detail));
    }

    @Test
    public void offlineTagAsksForNetworkAndLoadsNothing() {
        // Set before the screen is built, so its initial load sees no network.
        TestSupport.offline();
        VolunteerTagActivity tag = Robolectric.buildActivity(VolunteerTagActivity.class).setup().get();
        TestSupport.waitFor(() -> false, 200);
        assertTrue(TestSupport.dialogMessage().startsWith("A network connection is required"));
        assertEquals(View.GONE, shown(tag, R.id.act_vol_tag_ll_no_detail));
        assertEquals(View.GONE, shown(tag, R.id.act_vol_tag_ll_prof_detail));
        assertEquals("", ((TextView) tag.findViewById(R.id.act_vol_tag_tv_name)).getText().toString());
    }
}
