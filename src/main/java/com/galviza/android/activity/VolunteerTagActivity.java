/*
 * Shows the signed-in observer's tag. On creation it requests the profile, and showProfile fills
 * in the name, a masked id, a CODE_128 barcode of the full id and, when the profile has an image,
 * the uploaded photo; detailState then picks between the capture layout and the profile layout.
 * Taking a selfie runs dispatchTakePicture, which records the target file in imagePath.
 * onActivityResult decodes that file small and upright, and after the user confirms, uploadFile
 * sends it to S3 and submitImageUrl sends its key to the server; a successful reply reloads the
 * profile. imagePath ties capture, decoding and upload together and is kept when the activity is
 * recreated.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.squareup.picasso.Picasso;
import com.galviza.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Callback;
import app.election.AppStorage;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.util.PermissionManager;
import app.presenter.ReportPresenter;
import app.view.ReportView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReportView, whose callbacks showProfile, showSubmitResult, showLoading and
 * hideLoading are overridden here, and is the click listener for every clickable view bound in
 * initViews.
 */
public class VolunteerTagActivity extends AppCompatActivity implements ReportView, View.OnClickListener {

    /*Handling the back press listeners of this activity*/
    private RelativeLayout backLayout;
    /*Handling the text view and pseudo header*/
    private TextView titleView;
    /*Handle the take selfie views*/
    private TextView takeSelfieView, downloadView, updatePhotoView;
    /*Handling the barcode display of the image*/
    private ImageView barcodeView,selfieView;
    private CircleImageView uploadedPhotoView;
    /**
     * updateLayoutVisibility toggles noDetailLayout and profileDetailLayout; profileCaptureLayout
     * is the view that saveScreenshot renders to an image.
     */
    private LinearLayout noDetailLayout,profileDetailLayout,profileCaptureLayout;
    /*Handling the id and name display of the observer*/
    private TextView idView, nameView;
    /**
     * Hidden once Picasso finishes the first load of the uploaded photo, whether that load
     * succeeds or fails.
     */
    private ProgressBar progressBar;
    /**
     * Set to this in onCreate and used as the Context for dialogs, toasts, FileProvider and the
     * presenter; it is null before onCreate runs.
     */
    private Activity activity;
    /*Handling the session prefs*/
    private SessionPrefs session;
    /*Handling the presenter of the current activity*/
    private ReportPresenter presenter;
    /*Handles the dialog for showing the loading option*/
    private Dialog progressDialog;
    /*Handling the photo bitmap of the display*/
    private Bitmap selfieBitmap;
    /*Handling the output uri of the captured photo*/
    private Uri photoUri;
    /*Handling the image path of the clicked image*/
    private String imagePath;
    /*Handling the media type image*/
    private final int mediaTypeImage = 1;
    /*Handling the image width and height*/
    private int reqHeight = 256;
    private int reqWidth = 256;
    /*Handling the detail state: 1 shows the selfie capture layout, 2 shows the profile details*/
    private int detailState = 0;
    /*Handling the media type video*/
    private final int mediaTypeVideo = 2;

    /*Switch between the selfie capture layout and the profile layout according to the detail state*/
    private void updateLayoutVisibility() {
        // State 0, the initial value, matches neither branch, so both layouts keep their XML
        // visibility until showProfile or the update photo click sets 1 or 2.
        if (detailState == 1) {
            noDetailLayout.setVisibility(View.VISIBLE);
            profileDetailLayout.setVisibility(View.GONE);
        }
        if (detailState == 2) {
            noDetailLayout.setVisibility(View.GONE);
            profileDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the integer sample factor from the bounds read in the first decode pass. It starts
     * from the smaller rounded ratio of real to requested size, then raises it until the sampled
     * pixel count is at most twice the requested area. For a 4000 by 3000 photo at 256 by 256 the
     * ratios are 16 and 12, so it starts at 12; 12,000,000 / 144 is about 83,333, already under
     * the 131,072 cap. An image no larger than the target on both sides keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            /** The inSampleSize starts from the smaller of heightRatio and widthRatio*/
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            /** Anything more than 2x the requested pixels we will sample down */
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Loop example: a 600 by 260 image gives ratios 2 and 1, so it starts at 1. Its
            // 156,000 pixels exceed 131,072, so it steps to 2, where 156,000 / 4 is 39,000 and the
            // loop stops.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /*Handling the create media file*/
    private File createMediaFile(int type) {
        // Files go into a folder under the app's private files directory; if that folder can't be
        // created the method returns null.
        File mediaStorageDir = new File(getFilesDir() + File.separator + "APC 2022");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Hello Camera", "Oops! Failed create "
                        + "Hello Camera" + " directory");
                return null;
            }
        }
        // Names carry a timestamp to the second, so two files of the same type created within one
        // second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = null;
        // Only mediaTypeImage and 3 produce a file; any other type leaves mediaFile null.
        if (type == mediaTypeImage) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == 3) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }

        return mediaFile;
    }

    /*Binding the views and their click listeners*/
    private void initViews() {

        backLayout = findViewById(R.id.toolbar_back_rl_back);
        // Every clickable view registers this activity as its listener; onClick tells them apart
        // by view id.
        backLayout.setOnClickListener(this);

        titleView = findViewById(R.id.toolbar_back_tv_title);
        titleView.setText("Observer Tag");

        /*Handling the profile and barcode views*/
        noDetailLayout = findViewById(R.id.act_vol_tag_ll_no_detail);
        profileDetailLayout = findViewById(R.id.act_vol_tag_ll_prof_detail);
        profileCaptureLayout = findViewById(R.id.act_vol_tag_ll_prof_detail_ss);
        selfieView = findViewById(R.id.act_vol_tag_iv);
        uploadedPhotoView = findViewById(R.id.act_vol_tag_iv_uploaded);
        progressBar = findViewById(R.id.act_vol_tag_pb);
        barcodeView = findViewById(R.id.act_vol_tag_iv_barcode);
        idView = findViewById(R.id.act_vol_tag_tv_id);
        nameView = findViewById(R.id.act_vol_tag_tv_name);
        takeSelfieView = findViewById(R.id.act_vol_tag_tv_take_selfie);
        takeSelfieView.setOnClickListener(this);
        downloadView = findViewById(R.id.act_vol_tag_tv_download);
        downloadView.setOnClickListener(this);
        updatePhotoView = findViewById(R.id.act_vol_tag_tv_update_photo);
        updatePhotoView.setOnClickListener(this);

    }

    /*Handling the dispatch take picture event when the take selfie view is clicked*/
    private void dispatchTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to photoUri, a FileProvider content Uri for a
        // new file. getFileUri also stores that file's path in imagePath, and onActivityResult
        // later reads that path rather than the returned Intent.
        photoUri = getFileUri(mediaTypeImage);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // Request code 22 is matched in onActivityResult, which handles the result only for this
        // code and only when the camera reports RESULT_OK.
        startActivityForResult(takePictureIntent, 22);
    }

    /*Generate the bar code of the observed id and add it to the display*/
    private void generateBarcode(String data) {
        MultiFormatWriter barcodeWriter = new MultiFormatWriter();
        try {
            // Encodes the full id as CODE_128 into an 800 by 200 grid. The loop copies it into a
            // row-major ARGB array in which pixel (x, y) sits at index y * width + x; for example,
            // x 5 on row 2 of an 800-wide matrix is index 1605.
            BitMatrix bitMatrix = barcodeWriter.encode(data, BarcodeFormat.CODE_128, 800, 200);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = Color.BLACK;
                    else
                        pixels[y * width + x] = Color.WHITE;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            barcodeView.setImageBitmap(bmp);
        } catch (WriterException e) {
            // On a WriterException the barcode view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    private static Bitmap rotateBitmap(Bitmap srcBmp, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filtering on, a 90 or 270 degree turn also swaps the width and the height.
        Bitmap rotatedBitmap = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
        // The source is recycled, so after this call the caller must use only the returned bitmap.
        srcBmp.recycle();
        return rotatedBitmap;
    }

    private Bitmap fixOrientation(Context context, Bitmap decodedBitmap, Uri photoPath) throws IOException {
        // Reads the orientation tag from the file at the imagePath field, not from the Uri
        // argument, so imagePath must still point at the captured file when this runs. Neither
        // context nor photoPath is read.
        ExifInterface exif = new ExifInterface(imagePath);
        int rotation = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // Only the three plain rotations are turned; normal, undefined and the mirrored
        // orientations return the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return decodedBitmap;
        }
        return rotateBitmap(decodedBitmap, rotation);
    }


    private void shareImage(String path) {
        Log.d("ffff", path);
        File imageFile = new File(path);
        // The authority is the package name plus .provider, the same one getFileUri and
        // onActivityResult use. It must match a provider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri screenshotUri = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName()
                        + ".provider", imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(shareIntent);
    }

    /*Handling the screenshot of the entire layout*/
    private void saveScreenshot() {
        Date now = new Date();
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            Bitmap bitmap;
            profileCaptureLayout.setDrawingCacheEnabled(true);
            // The drawing cache is copied with createBitmap before it is disabled, because
            // disabling the cache releases the cached bitmap.
            bitmap = Bitmap.createBitmap(profileCaptureLayout.getDrawingCache());
            profileCaptureLayout.setDrawingCacheEnabled(false);
            // Passes AppStorage.MEDIA_TYPE_IMAGE, and createMediaFile builds a .jpg only when that
            // value equals mediaTypeImage. A null file makes the stream constructor throw, and
            // that ends in the catch below.
            File imageFile = createMediaFile(AppStorage.MEDIA_TYPE_IMAGE);
            FileOutputStream fout = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed before
            // sharing so that the receiving app reads a complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            shareImage(imageFile.getPath());
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
            Log.e("Error", e.toString());
        }
    }

    /*Submit the key of the uploaded selfie to the server*/
    private void submitImageUrl(String imageUrl) {
        // Sends the S3 object key, not a full URL, together with the session's anonymous flag.
        // With no network only the dialog is shown.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            JsonObject params = new JsonObject();
            params.addProperty("image", imageUrl);
            params.addProperty("anonymous", session.getAnonymous());
            presenter.updateProfile(session.getBearerToken(), params);
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    /*Handling the upload file*/
    private void uploadFile(File file) {
        // The dialog opened here is dismissed by onError below; on COMPLETED the flow goes on into
        // submitImageUrl instead.
        showLoading();
        // The key is a fixed prefix, then the session id, then the file name. For session id abc
        // and file IMG_1.jpg the key is zabe-test/abc/IMG_1.jpg, and the same key is later sent to
        // the server.
        final String imageKey = "zabe-test/" + session.getId() + "/" + file.getName();
        Log.e("imageKey", imageKey);
        TransferListener listener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED triggers the server update; every other state is ignored here.
                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.
                    submitImageUrl(imageKey);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Progress is only logged: 512 of 2048 bytes gives 25. A bytesTotal of 0 gives a
                // non-finite float, which the int cast turns into 0 or Integer.MAX_VALUE.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;
                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        };
        // A new TransferUtility and S3 client are built for each upload from the AWSMobileClient
        // configuration and credentials, which rely on the initialize call made in onCreate.
        TransferUtility transferUtility = TransferUtility.builder().context(getApplicationContext())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();
        TransferObserver uploadObserver = transferUtility.upload(imageKey, file);
        uploadObserver.setTransferListener(listener);
    }

    @Override
    public void showProfile(int code, String response) {
        String firstName, lastName, id;
        StringBuffer bufferedScannableId;
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + response);
        try {
            // Only a 200 body is parsed, and it must hold name.first, name.last and _id. If any is
            // missing, a JSONException is logged and the views stay as they were.
            if (code == 200) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject name = jsonObject.getJSONObject("name");
                firstName = name.getString("first");
                lastName = name.getString("last");
                id = jsonObject.getString("_id");
                bufferedScannableId = new StringBuffer();
                bufferedScannableId.append("XXXX XXXX XXXX ");
                // Shows only the last four characters of the id after a fixed mask, so id 5f3a9c1b
                // becomes XXXX XXXX XXXX 9c1b. Math.max keeps an id shorter than four characters
                // whole instead of throwing.
                bufferedScannableId.append(id.substring(Math.max(0, id.length() - 4)));
                nameView.setText(firstName + " " + lastName);
                idView.setText(bufferedScannableId.toString());
                // The barcode encodes the full id, not the masked text.
                generateBarcode(id);
                if (jsonObject.has("image")) {
                    detailState = 2;
                    String imageUrl = jsonObject.getString("image");
                    // The image is loaded twice, once into the round uploaded view and once into
                    // the selfie preview. Each load is cut down to 200 by 200 only if it is
                    // larger, and only the first load has a callback.
                    Picasso.get().load(imageUrl).resize(200, 200).centerCrop().onlyScaleDown().placeholder(R.drawable.image_placeholder).into(uploadedPhotoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    Picasso.get().load(imageUrl).resize(200, 200).centerCrop().onlyScaleDown().placeholder(R.drawable.image_placeholder).into(selfieView);
                } else {
                    detailState = 1;
                }
                updateLayoutVisibility();
            } else if (code == 400) {
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            } else if (code == 406) {

            } else if (code == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else {
                DialogHelper.showServerErrorDialog(activity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    public Uri getFileUri(int type) {
        // Creates the file entry, stores its path in imagePath and returns its FileProvider Uri.
        // If createMediaFile returns null, getPath throws NullPointerException.
        File file = createMediaFile(type);
        imagePath = file.getPath();
        Log.e("fileUriPath", imagePath);
        return FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", new File(imagePath));
    }

    public Bitmap decodeSampledBitmap(Context context, Uri photoPath) throws IOException {
        InputStream inputStream = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes in two passes: the first reads only the bounds, and the second decodes with the
        // computed sample size.
        options.inJustDecodeBounds = true;
        /* Read only the image bounds first */
        inputStream = context.getContentResolver().openInputStream(photoPath);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // The stream is opened again because the bounds pass has already consumed the first one.
        inputStream = context.getContentResolver().openInputStream(photoPath);
        Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        // The sampled bitmap is then turned upright according to its EXIF tag.
        return fixOrientation(context, decodedBitmap, photoPath);
    }

    /*Display the loading message*/
    @Override
    public void showLoading() {
        // Skipped once the activity is finishing or destroyed, since a dialog can't be shown on a
        // dead window. The dialog is created once and reused, and a call while it is already
        // visible does nothing.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            } else if (progressDialog.isShowing()) {
                return;
            } else {
                progressDialog.show();
            }
        }
    }

    /*Hide the loading dialog when the request is completed*/
    @Override
    public void hideLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            // Dismisses only a visible dialog and only while the activity is alive; with no dialog
            // created yet this is a no-op.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showSubmitResult(int code, String response) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + response);
        try {
            // A 200 body must parse as JSON, though its content isn't read. Success requests the
            // profile again so the layout can show the new photo.
            if (code == 200) {
                JSONObject jsonObject = new JSONObject(response);
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    /*Reload the user and get their data*/
                    presenter.loadProfile(session.getBearerToken());
                } else {
                    DialogHelper.showNoInternetDialog(activity);
                }
            } else if (code == 400) {
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            } else if (code == 406) {

            } else if (code == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else {
                DialogHelper.showServerErrorDialog(activity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The photo's path is kept so it survives the activity being recreated while the camera app is
     * in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoUri isn't saved, because onActivityResult rebuilds the Uri from imagePath alone.
        outState.putString("image_path", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called only when there is saved state, so imagePath is back before the camera result is
        // handled.
        imagePath = savedInstanceState.getString("image_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 22) {
                // The Uri is rebuilt from imagePath rather than taken from data, since data may be
                // null when EXTRA_OUTPUT was supplied.
                Uri capturedUri = FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", new File(imagePath));
                try {
                    // The downsampled bitmap is kept in selfieBitmap and shown as a preview before
                    // the user confirms.
                    selfieBitmap = decodeSampledBitmap(activity, capturedUri);
                    selfieView.setImageBitmap(selfieBitmap);
                    /*Confirmation message to upload the selfie*/
                    new AlertDialog.Builder(activity).setTitle("Upload Image")
                            .setMessage("Are you sure you want to upload this image?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Yes uploads the full-size file on disk, not the sampled preview, and
                            // a null or empty path asks the user for the selfie again. No only
                            // closes the dialog and leaves the preview on screen.
                            if (imagePath != null && !imagePath.equals("")) {
                                uploadFile(new File(imagePath));
                            } else {
                                Toast.makeText(activity, "Please upload your selfie again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("No", null).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_vol_tag_tv_download:
                saveScreenshot();
                break;
            case R.id.act_vol_tag_tv_take_selfie:
                dispatchTakePicture();
                break;
            case R.id.act_vol_tag_tv_update_photo:
                // Returns to the capture layout without clearing the loaded name, id or barcode.
                detailState = 1;
                updateLayoutVisibility();
                break;
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vol_tag);
        // activity must be set before the presenter and initViews, which use it as their Context.
        activity = this;
        session = SessionPrefs.getInstance(this);
        presenter = new ReportPresenter(this, activity);
        // Starts AWSMobileClient initialization, which uploadFile's configuration and credentials
        // depend on.
        AWSMobileClient.getInstance().initialize(this).execute();

        // Views are bound before loadProfile so that showProfile has views to fill.
        initViews();

        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.loadProfile(session.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
