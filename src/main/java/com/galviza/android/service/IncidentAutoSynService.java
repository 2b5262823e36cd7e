/*
 * Runs a chain of asynchronous steps over a list of pending drafts. onStartCommand snapshots the
 * eligible rows into pending and calls sendNext, which takes the head, builds a bitmap and starts
 * an S3 upload. The transfer listener either uploads a video second or calls submitIncident, and
 * the response callback calls sendNext again. running and pending are the shared state that keep
 * passes from overlapping.
 */
package com.galviza.android.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.galviza.android.model.CreateIncident;
import com.google.gson.JsonObject;

import app.election.AppStorage;
import app.election.DatabaseHelper;
import app.election.LocationService;
import app.election.SessionPrefs;
import app.network.ApiService;
import app.network.ContextApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the incident drafts that are ready (IsReady 1, media still on the device) in the
 * background, one after another, the way the drafts' retry does: an image goes to S3 as a
 * downsampled copy; a video sends its thumbnail first and then the video; then the incident is
 * posted with the keys. A row is deleted once the server takes it; any other outcome leaves it
 * for later. The service stops itself when the list is done.
 */
public class IncidentAutoSynService extends Service {

    private SessionPrefs session;
    private DatabaseHelper incidentStore;
    private List<CreateIncident> pending = new ArrayList<>();
    /**
     * True while a sendNext chain is active; it is set before the first sendNext and cleared by
     * sendNext's stop path or by onDestroy.
     */
    private boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        session = SessionPrefs.getInstance(this);
        incidentStore = new DatabaseHelper(this);
        // The AWS client is set up here so its configuration and credentials provider exist before
        // upload builds a TransferUtility.
        AWSMobileClient.getInstance().initialize(getApplicationContext()).execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A pass already under way picks up nothing new; the next start after it ends will.
        if (!running) {
            running = true;
            pending = new ArrayList<>();
            for (CreateIncident incident : incidentStore.getIncidents()) {
                // A row qualifies only when it is marked ready and its media path names a file
                // that still exists. A draft without media, or whose file was deleted, stays
                // stored and is never picked by this service.
                if (incident.getIsReady() == 1 && !TextUtils.isEmpty(incident.getMedia_path())
                        && new File(incident.getMedia_path()).exists()) {
                    pending.add(incident);
                }
            }
            sendNext();
        }
        // START_NOT_STICKY keeps the system from restarting a killed service, so unsent rows wait
        // for the next explicit start.
        return START_NOT_STICKY;
    }

    private void sendNext() {
        // Every end of a pass lands here: an empty list, a logout mid-pass or a cleared flag all
        // stop the service so the next start can begin afresh.
        if (!running || pending.isEmpty() || !session.isLoggedIn()) {
            running = false;
            stopSelf();
            return;
        }
        CreateIncident incident = pending.remove(0);
        if (incident.getMedia_type() == AppStorage.MEDIA_TYPE_IMAGE) {
            Bitmap bitmap = loadBitmap(incident.getMedia_path());
            // An image that will not decode is skipped without stopping the pass; its row stays in
            // the database.
            if (bitmap == null) {
                sendNext();
                return;
            }
            // The upload uses the path AppStorage.saveBitmap returns for the decoded bitmap, not
            // the original file; the null imageKey marks this as the first upload.
            upload(new File(AppStorage.saveBitmap(getApplicationContext(), bitmap)), incident, null);
        } else if (incident.getMedia_type() == AppStorage.MEDIA_TYPE_VIDEO) {
            // The thumbnail goes first; the video follows once it is up.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(incident.getMedia_path(),
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (bitmap == null) {
                sendNext();
                return;
            }
            upload(new File(AppStorage.saveBitmap(getApplicationContext(), bitmap)), incident, null);
        } else {
            sendNext();
        }
    }

    /**
     * Decodes the image at about 256 pixels and turns it upright from its EXIF orientation, as
     * the drafts' retry does before uploading.
     */
    private Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a 4000 by 3000 photo, the shorter side is 3000 and 3000 / 256 = 11, so the image
        // decodes at roughly 363 by 272; the decoder may round the factor down to a power of two
        // (8). A short side under 512 gives a factor of 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int angle = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * imageKey is null for the first upload (the image, or a video's thumbnail) and holds the
     * thumbnail's key for the upload of the video itself.
     */
    private void upload(File file, final CreateIncident incident, final String imageKey) {
        // The key is the session id, a slash and the file name. This same string later becomes the
        // image or video value that submitIncident posts.
        final String key = session.getId() + "/" + file.getName();
        TransferUtility transferUtility = TransferUtility.builder()
                .context(getApplicationContext())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();
        TransferObserver uploadObserver = transferUtility.upload(key, file);
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // With imageKey set, the video has finished, so both keys are posted. With a video
                // and no imageKey, the thumbnail has finished, so the video uploads next with the
                // thumbnail's key. Otherwise an image finished and is posted with an empty video.
                if (TransferState.COMPLETED == state) {
                    if (imageKey != null) {
                        submitIncident(imageKey, key, incident);
                    } else if (incident.getMedia_type() == AppStorage.MEDIA_TYPE_VIDEO) {
                        upload(new File(incident.getMedia_path()), incident, key);
                    } else {
                        submitIncident(key, "", incident);
                    }
                } else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
                    sendNext();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("IncidentAutoSyn", "upload " + ex);
            }
        });
    }

    /**
     * Same body as PendingIncidentAdapter.submitIncident.
     */
    private void submitIncident(String imageUrl, String videoUrl, final CreateIncident incident) {
        LocationService locService = new LocationService(this);
        // Without a location fix, both coordinates are sent as 0.0.
        String lat = "0.0", lon = "0.0";
        if (locService.canGetLocation()) {
            lat = String.valueOf(locService.getLatitude());
            lon = String.valueOf(locService.getLongitude());
        }

        JsonObject params = new JsonObject();
        params.addProperty("incident_type", incident.getIncident_type_id());
        params.addProperty("sub_categorie_id", incident.getSub_incident_type_id());
        params.addProperty("state", incident.getState_name());
        params.addProperty("lga", incident.getLga_name());
        params.addProperty("ward", incident.getWard_name());
        params.addProperty("polling_unit", incident.getPolling_unit_name());
        params.addProperty("description", incident.getNote());
        params.addProperty("isAnonymous", String.valueOf(incident.getIsAnnonymous()));
        params.addProperty("image", imageUrl);
        params.addProperty("video", videoUrl);
        params.addProperty("lat", lat);
        params.addProperty("lon", lon);

        ContextApiClient.getApi(this).create(ApiService.class)
                .createIncident(session.getBearerToken(), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("IncidentAutoSyn", "post " + response.code());
                // Only a 200 deletes the draft. Any other status, or a failure below, keeps the
                // row for a later pass, and in both cases sendNext continues the queue.
                if (response.code() == 200) {
                    incidentStore.deleteIncident(incident.getId());
                }
                sendNext();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("IncidentAutoSyn", "post " + t);
                sendNext();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes any sendNext reached from a late callback stop at once instead
        // of starting new uploads.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
