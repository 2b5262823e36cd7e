/*
 * Lists incident reports saved on the device but not yet sent, and lets the user open, delete or
 * resend each one. Resending runs as a chain. The retry button checks that the draft is complete,
 * that its media file exists and that the network is up. Then uploadMedia builds a still image (a
 * downsampled, upright copy of a photo, or a frame from a video), uploadImage stores it in S3,
 * uploadVideo follows for videos, and submitIncident posts the form with the stored keys. The
 * reply arrives in onIncidentResult, which on success drops the draft from the database and the
 * list. One progress dialog is shared across the whole chain.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.galviza.android.R;
import com.galviza.android.activity.ReportIncidentActivity;
import com.galviza.android.activity.ThankYouIncidentActivity;
import com.galviza.android.model.CreateIncident;
import com.google.gson.JsonObject;
import app.election.AppStorage;
import app.election.DatabaseHelper;
import app.election.DialogHelper;
import app.election.LocationService;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.home.DraftsFragment;
import app.listener.MediaListener;
import app.presenter.MediaRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PendingIncidentAdapter extends RecyclerView.Adapter<PendingIncidentAdapter.PendingIncidentHolder>
        implements MediaListener {

    /**
     * Backs the rows, and positions captured by row listeners index into it. Every removal is
     * therefore followed by notifyDataSetChanged, which rebinds those listeners.
     */
    private List<CreateIncident> incidents;
    private int layoutId;
    private Activity activity;
    /**
     * Local store of drafts; a draft is deleted here by its id when the user confirms a delete or
     * when the server accepts the report.
     */
    private DatabaseHelper incidentStore;
    /**
     * Supplies the user id that prefixes every S3 key and the bearer token sent with the form.
     */
    private SessionPrefs storage;
    private DraftsFragment listener;
    /**
     * Created on first use by showProgress and then reused, so each adapter has at most one loader
     * dialog.
     */
    private Dialog progressDialog;
    /**
     * Built with this adapter as its listener; it sends the form that submitIncident assembles.
     */
    private MediaRequest uploader;

    public PendingIncidentAdapter(List<CreateIncident> incidents, int layoutId,
            Activity activity, DraftsFragment listener) {
        this.incidents = incidents;
        this.layoutId = layoutId;
        this.activity = activity;
        incidentStore = new DatabaseHelper(activity);
        storage = SessionPrefs.getInstance(activity);
        this.listener = listener;
        uploader = new MediaRequest(this, activity);
        // Starts AWS client setup once per adapter, because uploadImage and uploadVideo read its
        // configuration and credentials provider each time they build a TransferUtility.
        AWSMobileClient.getInstance().initialize(activity).execute();
    }

    /**
     * Picks a decode divisor that brings the image near the requested size. It starts from the
     * smaller of the two rounded side ratios, then raises it until the decoded pixel count is at
     * most twice the requested area. For a 256 x 256 request and a 4000 x 3000 photo, the ratios
     * are 16 and 12, so it starts at 12; 12,000,000 / 144 = 83,333 is under the cap of 131,072, so
     * 12 is returned. An image no larger than the request on either side returns 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Taking the smaller ratio can leave a long, thin image with too many pixels; this
            // loop keeps stepping the divisor up until the area fits the cap.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Builds the JSON form for one draft and hands it to the uploader with the bearer token, the
     * draft id and its list position. onIncidentResult later uses that id and position to find the
     * row.
     */
    private void submitIncident(String imageKey, String videoKey, CreateIncident incident,
            int position) {
        LocationService locService = new LocationService(activity);
        // If no location can be read, "0.0" is sent for both coordinates.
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
        // The flag is sent in its string form, not as a JSON number or boolean.
        params.addProperty("isAnonymous", String.valueOf(incident.getIsAnnonymous()));
        params.addProperty("image", imageKey);
        // For a video draft, imageKey names the uploaded thumbnail and videoKey the video itself.
        params.addProperty("video", videoKey);
        params.addProperty("lat", lat);
        params.addProperty("lon", lon);

        uploader.submitIncident(storage.getBearerToken(), params, incident.getId(), position);
    }

    /**
     * Shows the loader, prepares a still image and starts uploadImage. The loader stays up across
     * the asynchronous transfers; the error paths here and in the transfer listeners hide it. A
     * media type that is neither image nor video hides the loader and uploads nothing.
     */
    private void uploadMedia(CreateIncident incident, int position) {
        showProgress();
        AppStorage.ensureMediaDirectory(activity);
        if (incident.getMedia_type() == AppStorage.MEDIA_TYPE_IMAGE) {
            // loadBitmap opens this content URI, built from the package name plus ".provider",
            // through the content resolver, while the raw path is still passed to it for reading
            // EXIF.
            Uri imageUri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider",
                    new File(incident.getMedia_path()));
            try {
                Bitmap bitmap = loadBitmap(activity, imageUri, incident.getMedia_path());
                // The downsampled bitmap is saved as a new file, so the upload sends that smaller
                // copy rather than the original photo.
                String filePath = AppStorage.saveBitmap(activity.getApplicationContext(), bitmap);
                File imageFile = new File(filePath);
                uploadImage(imageFile, incident, position);
            } catch (IOException e) {
                e.printStackTrace();
                hideProgress();
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
            }
        } else if (incident.getMedia_type() == AppStorage.MEDIA_TYPE_VIDEO) {
            // For videos a thumbnail is uploaded first as the image
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                    incident.getMedia_path(),
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            // The frame is saved the same way as a photo, so uploadImage handles both media types
            // alike.
            String filePath = AppStorage.saveBitmap(activity.getApplicationContext(), bitmap);
            File imageFile = new File(filePath);
            uploadImage(imageFile, incident, position);
        } else {
            hideProgress();
        }
    }

    /**
     * Returns a rotated copy and recycles the source, so callers must not touch the source bitmap
     * afterwards.
     */
    private static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
        source.recycle();
        return bitmap;
    }

    /**
     * Reads the EXIF orientation from the file at imgPath and rotates the bitmap by 90, 180 or 270
     * degrees to match. Normal, undefined and all other tag values return the bitmap unchanged.
     */
    private Bitmap correctOrientation(Context context, Bitmap source, Uri imageUri,
            String imgPath) throws IOException {
        ExifInterface ei = new ExifInterface(imgPath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        Bitmap result = source;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = rotateBitmap(result, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                result = rotateBitmap(result, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = rotateBitmap(result, 270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return source;
        }
        return result;
    }

    private void uploadImage(File file, CreateIncident incident, int position) {
        String key = storage.getId() + "/" + file.getName();
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(activity)
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(key, file);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    if (incident.getMedia_type() == AppStorage.MEDIA_TYPE_IMAGE) {
                        submitIncident(key, "", incident, position);
                    } else if (incident.getMedia_type() == AppStorage.MEDIA_TYPE_VIDEO) {
                        File mediaFile = new File(incident.getMedia_path());
                        uploadVideo(mediaFile, key, incident, position);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Progress is only logged. A zero total makes the float division give NaN or
                // infinity rather than throw, and the int cast then yields 0 or Integer.MAX_VALUE.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;
                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // An error ends the chain here and leaves the draft in the list for another retry.
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideProgress();
            }

        });
    }

    /**
     * Second step for video drafts. It uploads the original video file under the same per-user key
     * scheme, then submits the form with both the thumbnail key and this video key.
     */
    private void uploadVideo(File file, String imageKey, CreateIncident incident, int position) {
        String key = storage.getId() + "/" + file.getName();
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(activity)
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver = transferUtility.upload(key, file);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    submitIncident(imageKey, key, incident, position);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;
                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideProgress();
            }

        });
    }

    /**
     * Handles the server reply to a submitted form. Only 200 counts as success. A 500 shows the
     * server-error dialog, and every code other than 200, 401, 406 and 500 shows the timeout
     * dialog. In all non-success cases the draft stays for another retry.
     */
    @Override
    public void onIncidentResult(int statusCode, String responseStr, final long incidentId,
            final int position) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + responseStr);

        if (statusCode == 200) {
            // The database row is removed first, so the draft is gone from storage even if no
            // matching in-memory row is found below.
            incidentStore.deleteIncident(incidentId);
            // The row is found by its id: a row deleted while this was sent shifts the positions.
            for (int i = 0; i < incidents.size(); i++) {
                if (incidents.get(i).getId() == incidentId) {
                    incidents.remove(i);
                    break;
                }
            }
            // Rebinding every row refreshes the positions captured by the row click listeners.
            notifyDataSetChanged();
            activity.startActivity(new Intent(activity, ThankYouIncidentActivity.class));
        } else if (statusCode == 401 || statusCode == 406) {
            // no dialog is shown for these codes
        } else if (statusCode == 500) {
            DialogHelper.showServerErrorDialog(activity);
        } else {
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    /**
     * Decodes the image twice. A bounds-only pass (inJustDecodeBounds) reads the size without
     * allocating pixels, and calculateInSampleSize then picks a divisor for a 256 x 256 target. A
     * second pass decodes the shrunk bitmap, which correctOrientation turns upright. The stream is
     * reopened because the first pass has consumed it.
     */
    public Bitmap loadBitmap(Context context, Uri picUri, String imgPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(picUri);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        options.inSampleSize = calculateInSampleSize(options, 256, 256);
        options.inJustDecodeBounds = false;
        inputStream = context.getContentResolver().openInputStream(picUri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        bitmap = correctOrientation(context, bitmap, picUri, imgPath);
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return incidents == null ? 0 : incidents.size();
    }

    @Override
    public void onBindViewHolder(PendingIncidentHolder holder, int position) {
        holder.puView.setText(incidents.get(position).getPolling_unit_name());
        holder.wardView.setText(incidents.get(position).getWard_name());
        holder.lgaView.setText(incidents.get(position).getLga_name());
        holder.stateView.setText(incidents.get(position).getState_name());

        // Opens the draft for editing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The whole draft travels in the intent so the report screen can fill its form
                // from it.
                activity.startActivity(new Intent(activity, ReportIncidentActivity.class)
                        .putExtra("From", "UnsavedIncident")
                        .putExtra("CreateIncident", incidents.get(position)));
            }
        });

        holder.retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resend starts only when the draft is marked ready (1), its media file is still
                // on disk and the network is available. Each failed check shows its own message
                // instead.
                CreateIncident incident = incidents.get(position);
                if (incident.getIsReady() == 1) {
                    File mediaFile = new File(incident.getMedia_path());
                    if (mediaFile.exists()) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            uploadMedia(incident, position);
                        } else {
                            DialogHelper.showNoInternetDialog(activity);
                        }
                    } else {
                        Toast.makeText(activity,
                                "Media file deleted from the device", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity,
                            "Please complete the form first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage("Delete this incident.");
                alert.setCancelable(true);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the draft from both the database and the list at the captured
                        // position; notifyDataSetChanged then rebinds so later clicks use fresh
                        // positions.
                        incidentStore.deleteIncident(incidents.get(position).getId());
                        incidents.remove(position);
                        notifyDataSetChanged();
                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public PendingIncidentAdapter.PendingIncidentHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new PendingIncidentAdapter.PendingIncidentHolder(view);
    }

    @Override
    public void showProgress() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
            } else if (progressDialog.isShowing()) {
                return;
            }
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses only an existing, visible dialog on a live activity, so the several error
        // paths can each call this without harm.
        if (!activity.isDestroyed() && !activity.isFinishing() && progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds the row's four text views plus the retry and delete areas, so binding does not look
     * them up again.
     */
    public static class PendingIncidentHolder extends RecyclerView.ViewHolder {

        TextView puView;
        TextView wardView;
        TextView lgaView;
        TextView stateView;
        LinearLayout retryLayout;
        LinearLayout deleteLayout;

        public PendingIncidentHolder(View itemView) {
            super(itemView);

            stateView = itemView.findViewById(R.id.rt_pend_rep_tv_state);
            lgaView = itemView.findViewById(R.id.rt_pend_rep_tv_lga);
            wardView = itemView.findViewById(R.id.rt_pend_rep_tv_ward);
            puView = itemView.findViewById(R.id.rt_pend_rep_tv_pu);
            retryLayout = itemView.findViewById(R.id.rt_pend_rep_ll_retry);
            deleteLayout = itemView.findViewById(R.id.rt_pend_rep_ll_delete);
        }
    }
}
