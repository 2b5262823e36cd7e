/*
 * Collects an incident report for a location carried in a CreateIncident extra. The user picks a
 * sub-category from an expandable list of incident types parsed from JSON in the session
 * preferences, attaches one image or video from the gallery or camera, writes a note and marks
 * anonymity. Media flows from the chooser dialog in onClick through a permission check to
 * launchMediaIntent, and returns in onActivityResult, which sets mediaPath, mediaType and a
 * preview thumbnail. The draft and proceed buttons both copy the form into the same incident and
 * insert or update it through DatabaseHelper; proceed validates first and then opens a thank-you
 * screen. Camera captures rely on capturePath being set by createMediaUri before the camera starts
 * and being kept across recreation through the saved instance state.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.galviza.android.R;
import com.galviza.android.model.CreateIncident;
import com.galviza.android.model.IncidentType;

import app.adapter.IncidentTypeAdapter;
import app.election.AppStorage;
import app.election.DatabaseHelper;
import app.election.DialogHelper;
import app.election.SessionPrefs;
import app.presenter.LegacyRequest;

import com.google.gson.Gson;

import app.util.PermissionCallback;
import app.util.PermissionManager;

import app.listener.LegacyListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The form's current values live in the fields below, not in incident; they are copied into
 * incident only when the draft or proceed button saves it.
 */
public class ReportIncidentActivity extends AppCompatActivity implements View.OnClickListener, LegacyListener {

    private Activity activity;
    private LegacyRequest presenter;
    private SessionPrefs session;
    private DatabaseHelper incidentStore;

    private TextView proceedButton, draftButton, toolbarTitle;
    private EditText noteEditText;
    private CheckBox anonymousCheckBox;
    private LinearLayout contentLayout;
    private TextView noDataText, locationText;
    private List<IncidentType> incidentTypes;
    private RecyclerView incidentTypeList;

    private FrameLayout mediaFrame;
    private ImageView mediaImage, playIcon;
    private RelativeLayout.LayoutParams mediaLayoutParams;

    /**
     * Received from the launching intent, filled from the form on save and persisted; its id
     * decides between insert and update.
     */
    private CreateIncident incident;
    /**
     * mediaPath stays null until media is attached, which both validation methods check; the two
     * type ids stay empty until a sub-category is tapped or a draft is restored; capturePath is
     * the file the camera app is told to write.
     */
    private String stateName = "", lgaName = "", wardName = "", pollingUnitName = "", mediaPath, capturePath,
            incidentTypeId = "", subIncidentTypeId = "", fromSource = "";
    /**
     * 0 means no media attached; otherwise it holds AppStorage.MEDIA_TYPE_IMAGE or
     * MEDIA_TYPE_VIDEO, set together with mediaPath.
     */
    private int mediaType = 0, pendingIndex = -1;
    private ExpandableListView expandableList;
    private PermissionManager permissionHelper;

    private RelativeLayout toolbarBackLayout;

    private Bitmap thumbnail;

    /**
     * Index of the option checked in the media chooser dialog, 0 to 3, which launchMediaIntent
     * maps to an intent and request code.
     */
    private int selectedSource;
    /**
     * Content Uri passed to the camera app as its output target; saved and restored with the
     * instance state.
     */
    private Uri captureUri;

    /**
     * Checked before opening the gallery or camera on releases below Android 13.
     */
    private String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Used instead of the storage pair on Android 13 (TIRAMISU) and later.
     */
    private String[] mediaPermissions = {
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Requested before proceeding, but a grant and a denial both lead to saveIncident.
     */
    private String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Picks the decode subsampling factor from the bounds-only pass. Example with a 256x256
     * request: a 1000x300 image gives height ratio round(1.17)=1 and width ratio round(3.9)=4, so
     * the start is 1; 300000 pixels exceed the cap of 131072, so the loop goes to 2, where
     * 300000/4=75000 fits, and 2 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request on both axes keeps factor 1 and is decoded at full
        // size.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio= Math.round((float) width / (float) reqWidth);
            // The smaller of the two ratios leaves the shorter axis at or above its requested
            // size; the loop below then bounds the total pixel count.
            inSampleSize = Math.min(heightRatio, widthRatio);
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // keep shrinking until the decoded image holds at most twice the requested pixels
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        // BitmapFactory treats the factor as a divisor of each side, and may round a value that is
        // not a power of two down to one.
        return inSampleSize;
    }

    /**
     * Marks as selected every sub-category whose id equals id and clears all others, across all
     * groups. The adapter is then rebuilt from the updated list rather than notified, and
     * groupPosition is expanded again; -1, used when restoring a draft, expands nothing.
     */
    private void updateSelection(int groupPosition, String id) {
        for (int i = 0; i < incidentTypes.size(); i++) {
            for (int j = 0; j < incidentTypes.get(i).getSubCategories().size(); j++) {
                if (incidentTypes.get(i).getSubCategories().get(j).get_id().equals(id)) {
                    incidentTypes.get(i).getSubCategories().get(j).setSelected(true);
                } else {
                    incidentTypes.get(i).getSubCategories().get(j).setSelected(false);
                }
            }
        }
        expandableList.setAdapter(new IncidentTypeAdapter(activity, incidentTypes));
        if (groupPosition != -1) {
            expandableList.expandGroup(groupPosition);
        }
    }

    /**
     * Runs the same checks as validateForm in the same order but without messages; its result
     * becomes the incident's isReady flag. Only an exactly empty note fails, so a note of spaces
     * counts as filled.
     */
    private boolean isFormValid() {
        boolean isValid = true;
        if (incidentTypes == null) {
            isValid = false;
        } else if (subIncidentTypeId.equals("")) {
            isValid = false;
        } else if (mediaPath == null) {
            isValid = false;
        } else if (noteEditText.getText().toString().equals("")) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Stops at the first failing check and shows one toast for it, so the user sees one missing
     * item at a time: type list, then sub-category, then media, then note.
     */
    private boolean validateForm() {
        if (incidentTypes == null) {
            Toast.makeText(activity, "No Incident Type Found", Toast.LENGTH_SHORT).show();
            return false;
        } else if (subIncidentTypeId.equals("")) {
            Toast.makeText(activity, "Select Incident Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mediaPath == null) {
            Toast.makeText(activity, "Please upload image or video", Toast.LENGTH_SHORT).show();
            return false;
        } else if (noteEditText.getText().toString().equals("")) {
            Toast.makeText(activity, "Enter Description", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a file in a folder under the app's private files directory, creating the folder on
     * first use; returns null if the folder cannot be created. Type 1 gives an IMG_ .jpg name and
     * type 3 a VID_ .mp4 name; any other type returns null.
     */
    private File createMediaFile(int type) {
        File mediaStorageDir = new File(getFilesDir() + File.separator + "Reporter 2022");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Hello Camera", "Oops! Failed create Hello Camera directory");
                return null;
            }
        }
        File mediaFile = null;
        // The timestamp resolves to the second, so two files of the same type created within one
        // second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if (type == 3) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        }
        return mediaFile;
    }

    /**
     * Forwards the result to the PermissionManager singleton so the callback passed to its
     * requestPermissions call runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * The launching intent must carry a "From" extra and a parcelable "CreateIncident"; fromSource
     * and incident are read here because initViews uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repo_inc);

        activity = this;
        session = SessionPrefs.getInstance(this);
        permissionHelper = PermissionManager.getInstance();
        incidentStore = new DatabaseHelper(activity);
        presenter = new LegacyRequest(this, activity);
        Bundle bundle = getIntent().getExtras();
        fromSource = bundle.get("From").toString();
        incident = bundle.getParcelable("CreateIncident");
        stateName = incident.getState_name();
        lgaName = incident.getLga_name();
        wardName = incident.getWard_name();
        pollingUnitName = incident.getPolling_unit_name();

        initViews();

        AWSMobileClient
                .getInstance()
                .initialize(this)
                .execute();
    }

    /**
     * Binds the views, sizes the media preview, builds the location line, restores a draft when
     * fromSource is "UnsavedIncident", then loads the incident types into the expandable list.
     */
    private void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_back_tv_title);
        toolbarBackLayout = findViewById(R.id.toolbar_back_rl_back);

        toolbarTitle.setText("Report Incident");
        toolbarBackLayout.setOnClickListener(this);

        contentLayout = findViewById(R.id.act_repo_inc_ll);
        noDataText = findViewById(R.id.act_repo_inc_tv_no_data);
        anonymousCheckBox = findViewById(R.id.act_repo_inc_cb);
        noteEditText = findViewById(R.id.act_repo_inc_et_note);
        proceedButton = findViewById(R.id.act_repo_inc_bt_proceed);
        draftButton = findViewById(R.id.act_repo_inc_bt_draft);
        mediaImage = findViewById(R.id.act_repo_inc_im);
        playIcon = findViewById(R.id.act_repo_inc_im_play);
        mediaFrame = findViewById(R.id.act_repo_inc_fl);
        locationText = findViewById(R.id.act_repo_inc_tv_add);

        mediaFrame.setOnClickListener(this);

        incidentTypeList = findViewById(R.id.act_repo_inc_rv_inci_type);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,2,GridLayoutManager.VERTICAL, false);
        incidentTypeList.setLayoutManager(gridLayoutManager);

        proceedButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);

        // The preview frame takes the full display width and a 4:3 height, e.g. 1080 px wide gives
        // 1080*3/4 = 810 px tall.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Integer deviceWidth = displayMetrics.widthPixels;
        Integer height = deviceWidth*3/4;
        mediaLayoutParams = new RelativeLayout.LayoutParams(deviceWidth, height);
        mediaFrame.setLayoutParams(mediaLayoutParams);

        // Joins the location from most to least specific and skips empty parts, e.g. an empty ward
        // gives "unit, LGA, state".
        List<String> locationProperties = new ArrayList<>();
        if (!incident.getPolling_unit_name().equals(""))
            locationProperties.add(incident.getPolling_unit_name());
        if (!incident.getWard_name().equals(""))
            locationProperties.add(incident.getWard_name());
        if (!incident.getLga_name().equals(""))
            locationProperties.add(incident.getLga_name());
        if (!incident.getState_name().equals(""))
            locationProperties.add(incident.getState_name());

        String location = TextUtils.join(", ", locationProperties);
        locationText.setText(location);

        if (fromSource.equals("UnsavedIncident")) {
            // Media is restored only if a type was stored and the file still exists; otherwise
            // mediaPath stays null and validation asks for media again.
            if (incident.getMedia_type() != 0 && (new File(incident.getMedia_path())).exists()) {
                mediaType = incident.getMedia_type();
                if (mediaType == AppStorage.MEDIA_TYPE_IMAGE) {
                    mediaPath = incident.getMedia_path();
                    File file = new File(mediaPath);
                    // The image is read through a FileProvider Uri because loadScaledBitmap opens
                    // it with the content resolver; the authority must match the FileProvider
                    // configured for the app.
                    Uri tempUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                    try {
                        // loadScaledBitmap reads EXIF orientation from mediaPath, so mediaPath has
                        // to be set first, as it is above.
                        thumbnail = loadScaledBitmap(activity, tempUri);
                        mediaImage.setImageBitmap(thumbnail);
                        mediaImage.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.GONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (mediaType == AppStorage.MEDIA_TYPE_VIDEO) {
                    mediaPath = incident.getMedia_path();
                    thumbnail = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    mediaImage.setImageBitmap(thumbnail);
                    mediaImage.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
            noteEditText.setText(incident.getNote());
            incidentTypeId = incident.getIncident_type_id();
            subIncidentTypeId = incident.getSub_incident_type_id();
            Log.e("Check Point", ""+incident.getIsAnnonymous());
            // Only 0 and 1 are mapped; any other stored value leaves the checkbox as the layout
            // set it.
            if (incident.getIsAnnonymous() == 0) {
                anonymousCheckBox.setChecked(false);
            } else if (incident.getIsAnnonymous() == 1) {
                anonymousCheckBox.setChecked(true);
            }
        }

        expandableList = findViewById(R.id.act_repo_inc_elv);

        // Returning false lets the list do its default expand or collapse on a group tap.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // A child tap records both the parent type id and the sub-category id, which are the
        // values saved, then refreshes the highlighting while keeping the tapped group open.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                incidentTypeId = incidentTypes.get(groupPosition).get_id();
                subIncidentTypeId = incidentTypes.get(groupPosition).getSubCategories().get(childPosition).get_id();
                updateSelection(groupPosition, subIncidentTypeId);
                return false;
            }
        });

        // Each element of the stored JSON array is mapped by Gson to an IncidentType; malformed
        // JSON hides the form and shows the no-data text.
        try {
            JSONArray jsonArray = new JSONArray(session.getIncidentType());
            Log.e("CHECPINT", jsonArray.toString());
            incidentTypes = new ArrayList<>();
            Gson jsonMapper = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                IncidentType incidentType = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), IncidentType.class);
                incidentTypes.add(incidentType);
            }
            if (incidentTypes == null) {
                noDataText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                // An empty type array also hides the form, since no sub-category could be chosen.
                if (incidentTypes.isEmpty()) {
                    noDataText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    expandableList.setAdapter(new IncidentTypeAdapter(activity, incidentTypes));
                    // A restored draft with a stored type re-marks its sub-category; -1 means no
                    // group is expanded.
                    if (fromSource.equals("UnsavedIncident") && !incident.getIncident_type_id().equals("")) {
                        updateSelection(-1, incident.getSub_incident_type_id());
                    }
                    noDataText.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            noDataText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The capture Uri and path are kept so they survive the activity being recreated while the
     * camera app is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", captureUri);
        outState.putString("capture_path", capturePath);
    }

    /**
     * Restores the capture target so the camera cases in onActivityResult can find the file even
     * when the activity was recreated while the camera was open.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        captureUri = savedInstanceState.getParcelable("file_uri");
        capturePath = savedInstanceState.getString("capture_path");
    }

    /**
     * Acts only on RESULT_OK, so a cancelled pick or capture keeps any media already attached. The
     * request codes are those set in launchMediaIntent: 21 gallery image, 22 camera image, 23
     * gallery video, 24 camera video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor;
        String[] filePath;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A gallery image's file path comes from the DATA column of the returned Uri,
                // while the thumbnail is decoded from the Uri itself.
                case 21:
                    Uri selectedImageUri = data.getData();
                    filePath = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA };
                    cursor = getContentResolver().query(selectedImageUri,filePath, null, null, null);
                    cursor.moveToFirst();
                    mediaPath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();
                    Log.e("PATH", ""+mediaPath);
                    try {
                        thumbnail = loadScaledBitmap(activity, selectedImageUri);
                        mediaImage.setImageBitmap(thumbnail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaImage.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    mediaType = AppStorage.MEDIA_TYPE_IMAGE;
                    break;
                case 22:
                    // The camera wrote to the EXTRA_OUTPUT file, so its path is taken from
                    // capturePath rather than from the result intent.
                    mediaPath = capturePath;
                    File file = new File(mediaPath);
                    Uri capturedImageUri = FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file);
                    try {
                        thumbnail = loadScaledBitmap(activity, capturedImageUri);
                        mediaImage.setImageBitmap(thumbnail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaImage.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    mediaType = AppStorage.MEDIA_TYPE_IMAGE;
                    break;
                case 23:
                    Uri selectedVideoUri = data.getData();
                    filePath = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
                    cursor = getContentResolver().query(selectedVideoUri, filePath, null, null, null);
                    cursor.moveToFirst();
                    mediaPath = cursor.getString(cursor.getColumnIndex(filePath[1]));
                    cursor.close();
                    Log.e("PATH", "" + mediaPath);
                    // falls through to build the video thumbnail
                case 24:
                    // Case 23 falls into this code with its own path already set, so only the
                    // recorded-video case takes capturePath.
                    if (requestCode == 24) mediaPath = capturePath;
                    // The thumbnail is built from the file path, which is why each video case sets
                    // mediaPath first.
                    thumbnail = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    mediaImage.setImageBitmap(thumbnail);
                    mediaImage.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                    mediaType = AppStorage.MEDIA_TYPE_VIDEO;
                    break;
            }
        }
    }

    /**
     * Besides returning the Uri for the camera, sets capturePath to the new file, which
     * onActivityResult later reads for request codes 22 and 24.
     */
    public Uri createMediaUri(int type) {
        File file = createMediaFile(type);
        capturePath = file.getPath();
        Log.e("fileUriPath", capturePath);
        return FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * Maps selectedSource to an intent and request code: 0 gallery image, 1 gallery video, 2
     * camera image, 3 camera video. Any other index returns without starting anything.
     */
    private void launchMediaIntent() {
        Intent intent = null;
        int requestCode = -1;
        if (selectedSource == 0) {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent = Intent.createChooser(intent, "Select Picture From Gallery");
            requestCode = 21;
        } else if (selectedSource == 1) {
            intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_PICK);
            intent = Intent.createChooser(intent, "Select Video From Gallery");
            requestCode = 23;
        } else if (selectedSource == 2) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Type 1 names the file IMG_*.jpg; createMediaUri also sets capturePath to it.
            captureUri = createMediaUri(1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            requestCode = 22;
        } else if (selectedSource == 3) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Type 3 names the file VID_ .mp4 and sets capturePath to it.
            captureUri = createMediaUri(3);
            // A quality extra of 0 asks the camera app for low-quality video.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            requestCode = 24;
        } else {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_repo_inc_fl:
                // The order of these labels must match the selectedSource indices that
                // launchMediaIntent expects.
                String[] options = { "Select Image", "Select Video", "Take Image", "Record Video" };
                new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(options, 0, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The first option is checked by default and the null item
                                // listener only moves the check, so the position read here is what
                                // the user chose when pressing Ok.
                                selectedSource = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                // Android 13 and later check the READ_MEDIA pair, older releases
                                // the storage pair; on denial nothing is launched.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    if (!permissionHelper.hasPermissions(activity, mediaPermissions)) {
                                        permissionHelper.requestPermissions(activity, mediaPermissions, new PermissionCallback() {
                                            @Override
                                            public void onDenied(String permission) {

                                            }

                                            @Override
                                            public void onGranted() {
                                                launchMediaIntent();
                                            }
                                        });
                                    } else {
                                        launchMediaIntent();
                                    }
                                } else {
                                    if (!permissionHelper.hasPermissions(activity, storagePermissions)) {
                                        permissionHelper.requestPermissions(activity, storagePermissions, new PermissionCallback() {
                                            @Override
                                            public void onDenied(String permission) {

                                            }

                                            @Override
                                            public void onGranted() {
                                                launchMediaIntent();
                                            }
                                        });
                                    } else {
                                        launchMediaIntent();
                                    }
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                }
            }).show();
                break;
            // Saves whatever has been filled so far; isReady records whether the draft would pass
            // validation.
            case R.id.act_repo_inc_bt_draft:
                incident.setIsAnnonymous(anonymousCheckBox.isChecked() ? 1 : 0);
                incident.setNote(noteEditText.getText().toString());
                incident.setMedia_type(mediaType);
                incident.setMedia_path(mediaPath);
                incident.setIsReady(isFormValid() ? 1 : 0);
                incident.setIncident_type_id(incidentTypeId);
                incident.setSub_incident_type_id(subIncidentTypeId);

                // An id of -1 marks an incident not yet stored, so it is inserted and the new row
                // id is kept; any other id updates the stored row.
                if (incident.getId() == -1) {
                    incident.setId((int) incidentStore.insertIncident(incident));
                } else {
                    incidentStore.updateIncident(incident);
                }
                // Unlike proceed, the screen stays open after a draft is saved.
                DialogHelper.showReportSavedDialog(activity);
                break;
            // Validation runs before the location request; the permission outcome does not change
            // what happens next, since both callbacks save.
            case R.id.act_repo_inc_bt_proceed:
                if (validateForm()) {
                    if (!permissionHelper.hasPermissions(activity, locationPermissions)) {
                        permissionHelper.requestPermissions(activity, locationPermissions, new PermissionCallback() {
                            @Override
                            public void onDenied(String permission) {
                                saveIncident();
                            }

                            @Override
                            public void onGranted() {
                                saveIncident();
                            }
                        });
                    } else {
                        saveIncident();
                    }
                }
                break;
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }

    /**
     * Copies the form into incident exactly as the draft button does, stores it, then opens the
     * thank-you screen and closes this one so Back does not return to the form.
     */
    private void saveIncident() {
        incident.setIsAnnonymous(anonymousCheckBox.isChecked() ? 1 : 0);
        incident.setNote(noteEditText.getText().toString());
        incident.setMedia_type(mediaType);
        incident.setMedia_path(mediaPath);
        // On the proceed path validateForm has already passed the same checks, so the flag is set
        // to 1 here.
        incident.setIsReady(isFormValid() ? 1 : 0);
        incident.setIncident_type_id(incidentTypeId);
        incident.setSub_incident_type_id(subIncidentTypeId);

        if (incident.getId() == -1) {
            incident.setId((int) incidentStore.insertIncident(incident));
        } else {
            incidentStore.updateIncident(incident);
        }
        startActivity(new Intent(activity, ThankYouIncidentActivity.class));
        finish();
    }

    /**
     * Returns a rotated, filtered copy and recycles source, so callers must use only the returned
     * bitmap afterwards.
     */
    private static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return bmp;
    }

    /**
     * Reads EXIF orientation from the file at mediaPath, not from fileUri, so mediaPath must name
     * the same image. Only the 90, 180 and 270 rotations are applied; every other value, including
     * flipped orientations, returns the bitmap unchanged.
     */
    private Bitmap correctOrientation(Context context, Bitmap bitmap, Uri fileUri) throws IOException {
        ExifInterface ei = new ExifInterface(mediaPath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Bitmap oriented = null;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                oriented = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                oriented = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                oriented = rotateBitmap(bitmap, 270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                oriented = bitmap;
        }
        return oriented;
    }

    /**
     * Decodes in two passes: the first reads only the image size to choose inSampleSize against
     * maxWidth and maxHeight, the second decodes the subsampled pixels. The stream is reopened
     * because the first pass consumes it. Example: a 1000x300 image gets factor 2 and decodes to
     * about 500x150 before orientation is corrected.
     */
    public Bitmap loadScaledBitmap(Context context, Uri fileResource) throws IOException {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(fileResource);
        BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        inputStream.close();
        // maxWidth and maxHeight are instance fields set by their initializers when the object is
        // built, so they already hold 256 here.
        boundsOptions.inSampleSize = calculateInSampleSize(boundsOptions, maxWidth, maxHeight);
        boundsOptions.inJustDecodeBounds = false;
        inputStream = context.getContentResolver().openInputStream(fileResource);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, boundsOptions);
        inputStream.close();
        return correctOrientation(context, bitmap, fileResource);
    }

    /**
     * Target box for preview decoding; calculateInSampleSize allows up to twice this area, 131072
     * pixels, after subsampling.
     */
    private int maxHeight = 256;
    private int maxWidth = 256;
}
