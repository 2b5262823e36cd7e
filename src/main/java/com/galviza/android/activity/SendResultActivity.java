/*
 * Drives one result form from opening to sending. onCreate reads the intent and then asks
 * PartyPresenter for the cached parties, the registered-voter total and, when changing a posted
 * result while online, the posted values; each answer comes back through a PartyView callback that
 * fills the form. The CreateResult in result is the shared state: copyForm writes the form into it
 * before a draft save or a send, and submitResult builds the JSON body from it. Proceed runs
 * validateForm, copyForm and the photo upload, and submitResult runs only once the upload reports
 * COMPLETED. The back handler uses votesEdited to decide whether to offer a draft save.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.galviza.android.R;
import com.galviza.android.model.CreateResult;
import com.galviza.android.model.Party;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.adapter.PartyVotesAdapter;
import app.election.DatabaseHelper;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.PartyPresenter;
import app.util.PermissionCallback;
import app.util.PermissionManager;
import app.view.PartyView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result entry, the counterpart of ReportIncidentActivity. The intent carries "From"
 * ("SendResult" or "PendingResult"), a CreateResult parcelable and optionally "showPopup". Votes
 * per party, accredited and valid counts, a photo of the result sheet and a note are either saved
 * as a draft in DatabaseHelper or uploaded and posted through PartyPresenter.
 */
public class SendResultActivity extends AppCompatActivity implements View.OnClickListener, PartyView {

    /**
     * Set by PartyVotesAdapter on every edit of a vote field.
     */
    public boolean votesEdited = false;

    /**
     * This activity itself, used as the Context for dialogs, toasts, database access and the
     * presenter.
     */
    private Activity activity;
    /**
     * Supplies the bearer token, the user id used in the upload key and for role-3 changes, and
     * the role that picks the submit endpoint.
     */
    private SessionPrefs session;
    /**
     * Draft storage; saveDraft inserts or updates by result id, and a successful send deletes the
     * row.
     */
    private DatabaseHelper resultStore;
    private PartyPresenter presenter;
    /**
     * A process-wide instance; the callback it keeps is answered from onRequestPermissionsResult
     * below.
     */
    private PermissionManager permissionHelper;

    private TextView toolbarTitle, electionTypeText, locationText, regVotersText, totalPartyVotesText,
            noDataText, proceedButton, draftButton;
    private RelativeLayout toolbarBackLayout;
    private EditText accreditedEditText, totalVotesEditText, noteEditText;
    private RecyclerView partyList;
    private FrameLayout mediaFrame;
    private ImageView mediaImage;
    /**
     * Created on the first showLoading and reused afterwards, so repeated calls never stack
     * loaders.
     */
    private Dialog progressDialog;

    /**
     * Comes from the intent and is changed in place by copyForm, updateTotalVotes, showVotersTotal
     * and saveDraft; submitResult reads what was last copied into it.
     */
    private CreateResult result;
    /**
     * Starts empty, so validation stops with "No Party Found" until showParties replaces it.
     */
    private List<Party> parties = new ArrayList<>();
    private PartyVotesAdapter adapter;
    /**
     * showPopup false (a change of a posted result) leaves without offering to save a draft.
     */
    private boolean showPopup = true;
    /**
     * mediaPath is the photo that validation checks and that gets uploaded; capturePath is where
     * the camera was told to write, and it becomes mediaPath only when the capture returns OK.
     */
    private String fromSource = "", mediaPath, capturePath;
    /**
     * Checked position from the photo-source dialog; launchMediaIntent reads it, possibly after a
     * permission round trip.
     */
    private int selectedSource;
    private Uri captureUri;

    /**
     * Asked for on gallery picks below Android 13.
     */
    private String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Asked for on gallery picks from Android 13 (TIRAMISU) on, in place of the storage pair.
     */
    private String[] mediaPermissions = {
            android.Manifest.permission.READ_MEDIA_IMAGES
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_res);

        activity = this;
        session = SessionPrefs.getInstance(this);
        resultStore = new DatabaseHelper(activity);
        permissionHelper = PermissionManager.getInstance();
        presenter = new PartyPresenter(this, activity);
        Bundle bundle = getIntent().getExtras();
        // Callers must pass extras that include "From"; toString on an absent value throws here.
        fromSource = bundle.get("From").toString();
        // result must be present, because initViews and every later step dereference it.
        result = bundle.getParcelable("CreateResult");
        // Defaults to true, so the draft prompt on back stays on unless the caller passes false.
        showPopup = bundle.getBoolean("showPopup", true);

        // Views are bound before any presenter call, so the callbacks that write into them find
        // them set.
        initViews();

        // A stored draft brings its own votes back; every other start begins at zero votes.
        presenter.loadCachedParties(fromSource.equals("PendingResult"));
        loadVotersTotal();
        // Offline, a change opens with the cached parties and the values from the intent only.
        if (isChange() && NetworkUtils.isNetworkAvailable(activity)) {
            // A change of a posted result starts from the values already posted there.
            presenter.loadResultDetail(session.getBearerToken(), locationQuery(), result.getElection_type());
        }

        // Starts the mobile client whose configuration and credentials provider uploadResult reads
        // when it builds the S3 transfer utility.
        AWSMobileClient.getInstance().initialize(this).execute();
    }

    private void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_back_tv_title);
        toolbarBackLayout = findViewById(R.id.toolbar_back_rl_back);
        toolbarTitle.setText("Send Result");
        toolbarBackLayout.setOnClickListener(this);

        electionTypeText = findViewById(R.id.act_send_res_tv_elec_type);
        locationText = findViewById(R.id.act_send_res_tv_add);
        regVotersText = findViewById(R.id.act_send_res_tv_reg_voters);
        totalPartyVotesText = findViewById(R.id.act_send_res_tv_total_party_votes);
        noDataText = findViewById(R.id.act_send_res_tv_no_data);
        accreditedEditText = findViewById(R.id.act_send_res_et_accredited);
        totalVotesEditText = findViewById(R.id.act_send_res_et_total_votes);
        noteEditText = findViewById(R.id.act_send_res_et_note);
        mediaFrame = findViewById(R.id.act_send_res_fl);
        mediaImage = findViewById(R.id.act_send_res_im);
        proceedButton = findViewById(R.id.act_send_res_bt_proceed);
        draftButton = findViewById(R.id.act_send_res_bt_draft);
        mediaFrame.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);

        partyList = findViewById(R.id.act_send_res_rv);
        partyList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The list scrolls with its parent instead of by itself.
        partyList.setNestedScrollingEnabled(false);

        // Any type other than 1 or 2 leaves the label at its layout text.
        if (result.getElection_type() == 1) {
            electionTypeText.setText("Presidential Election");
        } else if (result.getElection_type() == 2) {
            electionTypeText.setText("Governorship Election");
        }

        // Names run from polling unit up to state and empty ones are left out, as on the incident
        // form.
        List<String> locationProperties = new ArrayList<>();
        if (!TextUtils.isEmpty(result.getPolling_unit_name()))
            locationProperties.add(result.getPolling_unit_name());
        if (!TextUtils.isEmpty(result.getWard_name()))
            locationProperties.add(result.getWard_name());
        if (!TextUtils.isEmpty(result.getLga_name()))
            locationProperties.add(result.getLga_name());
        if (!TextUtils.isEmpty(result.getState_name()))
            locationProperties.add(result.getState_name());
        // Example: polling unit "Unit 5", empty ward, LGA "North" and state "Central" give "Unit
        // 5, North, Central".
        locationText.setText(TextUtils.join(", ", locationProperties));

        // A stored draft restores its counts, note and photo (when the file still exists).
        if (fromSource.equals("PendingResult")) {
            // The counts come back as the trimmed strings copyForm stored, so they are set
            // unchanged.
            accreditedEditText.setText(result.getAccredited_voters());
            totalVotesEditText.setText(result.getTotal_votes());
            noteEditText.setText(result.getNote());
            // A photo file that is gone is skipped, so validation asks for a new photo instead of
            // uploading a missing file.
            if (!TextUtils.isEmpty(result.getMedia_path()) && new File(result.getMedia_path()).exists()) {
                mediaPath = result.getMedia_path();
                showMedia();
            }
        }
    }

    /**
     * A result that names a posted result id (opened from My Results) is a change of that result.
     */
    private boolean isChange() {
        return !TextUtils.isEmpty(result.getResult_id());
    }

    /**
     * The most specific chosen level, keyed as the result filters send it.
     */
    private Map<String, String> locationQuery() {
        // Only one key is sent. Example: an empty polling unit id and ward id "12" give {ward=12};
        // with no ids at all the map is empty.
        Map<String, String> query = new HashMap<>();
        if (!TextUtils.isEmpty(result.getPolling_unit_id())) {
            query.put("poll", result.getPolling_unit_id());
        } else if (!TextUtils.isEmpty(result.getWard_id())) {
            query.put("ward", result.getWard_id());
        } else if (!TextUtils.isEmpty(result.getLga_id())) {
            query.put("lga", result.getLga_id());
        } else if (!TextUtils.isEmpty(result.getState_id())) {
            query.put("state", result.getState_id());
        }
        return query;
    }

    /**
     * Registered voters of the most specific chosen level, read from the bundled database for
     * this election type.
     */
    private void loadVotersTotal() {
        // Same precedence as locationQuery; with no id set no total is requested and the label
        // keeps its layout text.
        int electionType = result.getElection_type();
        if (!TextUtils.isEmpty(result.getPolling_unit_id())) {
            presenter.showPollingUnitVotersTotal(result.getPolling_unit_id(), electionType);
        } else if (!TextUtils.isEmpty(result.getWard_id())) {
            presenter.showWardVotersTotal(result.getWard_id(), electionType);
        } else if (!TextUtils.isEmpty(result.getLga_id())) {
            presenter.showLgaVotersTotal(result.getLga_id(), electionType);
        } else if (!TextUtils.isEmpty(result.getState_id())) {
            presenter.showStateVotersTotal(result.getState_id(), electionType);
        }
    }

    /**
     * Empty or non-numeric text counts as 0 votes.
     */
    private long parseCount(String count) {
        try {
            // trim lets " 15 " count as 15; a value outside the long range also throws
            // NumberFormatException and so counts as 0.
            return Long.parseLong(count.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Recomputes the sum of the party votes; PartyVotesAdapter calls it on every edit.
     */
    public void updateTotalVotes() {
        // Example: votes "10", "" and "x5" give 10 + 0 + 0 = 10.
        long total = 0;
        for (Party party : parties) {
            total += parseCount(party.getVotes());
        }
        // Written into result as well as the label, so the record carries the current sum.
        result.setTotal_party_votes(String.valueOf(total));
        totalPartyVotesText.setText("Total party votes: " + total);
    }

    /**
     * One {"party": <party id>, "vote": <number>} entry per party, the shape the draft resend
     * reads back.
     */
    private JsonArray buildPartiesData() {
        JsonArray partiesData = new JsonArray();
        for (Party party : parties) {
            JsonObject entry = new JsonObject();
            entry.addProperty("party", party.get_id());
            // Votes are sent as numbers, and an empty field becomes 0, so every loaded party
            // appears in the array.
            entry.addProperty("vote", parseCount(party.getVotes()));
            partiesData.add(entry);
        }
        return partiesData;
    }

    /**
     * Same checks in the same order as validateForm but without messages; it only sets the ready
     * flag, so both must be kept in step.
     */
    private boolean isFormValid() {
        boolean isValid = true;
        if (parties.isEmpty()) {
            isValid = false;
        } else if (accreditedEditText.getText().toString().trim().equals("")) {
            isValid = false;
        } else if (totalVotesEditText.getText().toString().trim().equals("")) {
            isValid = false;
        } else if (mediaPath == null || !new File(mediaPath).exists()) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns at the first failing check, so one tap shows at most one toast.
     */
    private boolean validateForm() {
        if (parties.isEmpty()) {
            Toast.makeText(activity, "No Party Found", Toast.LENGTH_SHORT).show();
            return false;
        } else if (accreditedEditText.getText().toString().trim().equals("")) {
            Toast.makeText(activity, "Enter Accredited Voters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (totalVotesEditText.getText().toString().trim().equals("")) {
            Toast.makeText(activity, "Enter Total Valid Votes", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mediaPath == null || !new File(mediaPath).exists()) {
            Toast.makeText(activity, "Please upload result sheet image", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Copies the form into the result; isReady 1 marks a draft the resend may post.
     */
    private void copyForm() {
        // The array is rebuilt from the current votes each time and replaces any stored one.
        result.setParties_data(buildPartiesData().toString());
        result.setAccredited_voters(accreditedEditText.getText().toString().trim());
        result.setTotal_votes(totalVotesEditText.getText().toString().trim());
        // No photo is stored as an empty string, which initViews treats as no photo when the draft
        // reopens.
        result.setMedia_path(mediaPath == null ? "" : mediaPath);
        // Unlike the counts, the note is stored untrimmed.
        result.setNote(noteEditText.getText().toString());
        // A draft saved without counts or a photo is kept with isReady 0.
        result.setIsReady(isFormValid() ? 1 : 0);
    }

    /**
     * An id of -1 marks a result not yet stored, so it is inserted and the new row id is kept;
     * any other id updates the stored row.
     */
    private void saveDraft() {
        copyForm();
        if (result.getId() == -1) {
            // insertResult returns the new row id, narrowed to int and kept, so the next save of
            // this screen updates that row instead of inserting a second one.
            result.setId((int) resultStore.insertResult(result));
        } else {
            resultStore.updateResult(result);
        }
        // Clearing the flag stops the back prompt from offering to save the same draft again.
        votesEdited = false;
        DialogHelper.showResultSavedDialog(activity);
    }

    /**
     * Uploads the result-sheet photo under "<userId>/<file name>", as the draft resend does, and
     * posts the result once the upload completes.
     */
    private void uploadResult(File file) {
        // The loader stays up through the upload and the post; onError and the no-role branch of
        // submitResult hide it here.
        showLoading();
        // Example: user id "42" and file "IMG_1.jpg" give key "42/IMG_1.jpg", and the same key
        // goes into the body as the image field.
        final String key = session.getId() + "/" + file.getName();
        Log.e("imageKey", key);

        // Built for each upload from the configuration and credentials provider of the client
        // initialised in onCreate.
        TransferUtility transferUtility = TransferUtility.builder()
                .context(getApplicationContext())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();
        TransferObserver uploadObserver = transferUtility.upload(key, file);
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED starts the post, and every other state change is ignored here.
                if (TransferState.COMPLETED == state) {
                    submitResult(key);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.d("SendResultActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload posts nothing, and the form stays as it was for another try.
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });
    }

    /**
     * Same body as the draft resend. Role 2 posts the result (or asks for a change of a posted
     * one), role 3 posts it as super agent with result_level (or changes a posted one). Any other
     * role sends nothing.
     */
    private void submitResult(String image) {
        // The body has the shape {results, location{state, lga, ward, pu}, accredited, valid,
        // note, image}, with the location sent by name, not by id.
        JsonObject data = new JsonObject();
        JsonObject location = new JsonObject();
        location.addProperty("state", result.getState_name());
        location.addProperty("lga", result.getLga_name());
        location.addProperty("ward", result.getWard_name());
        location.addProperty("pu", result.getPolling_unit_name());
        data.add("results", buildPartiesData());
        data.add("location", location);
        // The counts come from result, which copyForm filled just before the upload, not from the
        // edit texts.
        data.addProperty("accredited", parseCount(result.getAccredited_voters()));
        data.addProperty("valid", parseCount(result.getTotal_votes()));
        data.addProperty("note", result.getNote());
        data.addProperty("image", image);

        String token = session.getBearerToken();
        int type = result.getElection_type();
        if (session.getRole() == 2) {
            Log.e("JsonObject", "=" + data.toString());
            if (isChange()) {
                // A role-2 change is sent with the posted result id and the polling unit id.
                presenter.submitResultRequest(token, type, result.getResult_id(), result.getPolling_unit_id(), data);
            } else {
                presenter.submitResult(token, type, data);
            }
        } else if (session.getRole() == 3) {
            // Most specific filled level: polling unit 4, ward 3, LGA 2, state 1, none 0.
            int level = 0;
            // Example: empty polling unit name with ward and LGA names filled gives level 3.
            if (!TextUtils.isEmpty(result.getPolling_unit_name())) {
                level = 4;
            } else if (!TextUtils.isEmpty(result.getWard_name())) {
                level = 3;
            } else if (!TextUtils.isEmpty(result.getLga_name())) {
                level = 2;
            } else if (!TextUtils.isEmpty(result.getState_name())) {
                level = 1;
            }
            data.addProperty("result_level", level);
            Log.e("JsonObject", "=" + data.toString());
            if (isChange()) {
                // A role-3 change passes the user's own id where role 2 passes the polling unit
                // id.
                presenter.changeResult(token, type, result.getResult_id(), session.getId(), data);
            } else {
                presenter.submitSuperAgentResult(token, type, data);
            }
        } else {
            // No request is made, so the loader opened by uploadResult is closed here.
            hideLoading();
        }
    }

    @Override
    public void showParties(List<Party> partyItems, boolean isStorable) {
        // The presenter's list replaces the field, so totals, drafts and posts all use these
        // objects from now on.
        parties = partyItems;
        // The stored parties_data carries the votes of a draft, matched by party id.
        if (isStorable && !TextUtils.isEmpty(result.getParties_data())) {
            try {
                JSONArray stored = new JSONArray(result.getParties_data());
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject entry = stored.getJSONObject(i);
                    for (Party party : parties) {
                        // Ids are compared as strings, so a numeric or a string id in the stored
                        // JSON both match; a stored entry whose party is no longer listed is
                        // skipped.
                        if (party.get_id().equals(entry.get("party").toString())) {
                            party.setVotes(String.valueOf(entry.getLong("vote")));
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed stored data leaves the rest of the parties at their loaded votes;
                // entries read before the error keep their restored votes.
                e.printStackTrace();
            }
        }
        noDataText.setVisibility(parties.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is made each time, because the list object may differ from the last call.
        adapter = new PartyVotesAdapter(parties, R.layout.rowitem_send_result, activity, true);
        partyList.setAdapter(adapter);
        // Recomputed so the label shows the restored votes at once.
        updateTotalVotes();
    }

    @Override
    public void showVotersTotal(String total) {
        // Kept on result as well as shown on the label.
        result.setTotal_reg_voters(total);
        regVotersText.setText("Registered voters: " + total);
    }

    @Override
    public void onResultDetailResponse(int code, String body) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        // Only a 200 fills the form; without a posted result the form stays as it is.
        if (code == 200) {
            try {
                JSONObject posted = new JSONObject(body);
                JSONArray results = posted.getJSONArray("results");
                // Votes are matched against the parties already loaded; if showParties has not run
                // yet, parties is empty and no votes are set, though the counts and note still
                // are.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject entry = results.getJSONObject(i);
                    for (Party party : parties) {
                        if (party.get_id().equals(entry.get("party").toString())) {
                            party.setVotes(String.valueOf(entry.getLong("vote")));
                        }
                    }
                }
                // getLong throws when accredited or valid is missing or not numeric, which jumps
                // to the catch and skips the refresh below.
                accreditedEditText.setText(String.valueOf(posted.getLong("accredited")));
                totalVotesEditText.setText(String.valueOf(posted.getLong("valid")));
                // optString gives an empty string when there is no note.
                noteEditText.setText(posted.optString("note"));
                if (adapter != null) {
                    // The adapter may not exist yet if the parties have not arrived.
                    adapter.notifyDataSetChanged();
                }
                updateTotalVotes();
            } catch (JSONException e) {
                Log.e("JsonException", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSubmitResultResponse(int code, String body) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        if (code == 200) {
            try {
                // A 200 whose body has a "Message" key is a duplicate post, as for the resend.
                if (new JSONObject(body).has("Message")) {
                    Toast.makeText(activity, "You already posted result on this level", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A sent draft leaves the drafts list.
            if (result.getId() != -1) {
                resultStore.deleteResult(result.getId());
            }
            startActivity(new Intent(activity, ThankYouResultActivity.class));
            // finish keeps back from returning to the sent form.
            finish();
        } else if (code == 400) {
            Toast.makeText(activity, "You already posted result on this level", Toast.LENGTH_SHORT).show();
        } else if (code == 409) {
            Toast.makeText(activity, "Result is already posted at this level", Toast.LENGTH_SHORT).show();
        } else if (code == 401 || code == 406) {
            // no message for these codes
        } else if (code == 500) {
            DialogHelper.showServerErrorDialog(activity);
        } else {
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    @Override
    public void showLoading() {
        // One loader is reused, and nothing is shown on a finishing or destroyed activity.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        // A finishing or destroyed activity skips the dismiss.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows a downsampled copy of the photo at mediaPath (about 256 pixels on the short side).
     */
    private void showMedia() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaPath, options);
        // Example: a 3000 x 4000 photo gives 3000 / 256 = 11; the decoder rounds that down to the
        // power of two 8, so about 375 x 500 pixels; a short side under 512 gives 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        // decodeFile returns null for an unreadable file, which clears the image view.
        Bitmap thumbnail = BitmapFactory.decodeFile(mediaPath, options);
        mediaImage.setImageBitmap(thumbnail);
        mediaImage.setVisibility(View.VISIBLE);
    }

    /**
     * The camera writes to a new app file; the FileProvider authority is packageName + ".provider".
     */
    private Uri createMediaUri() {
        // Kept under the app's internal files directory, so the camera app writes there only
        // through the FileProvider Uri.
        File mediaStorageDir = new File(getFilesDir() + File.separator + "Reporter 2022");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        // Remembered here because the camera's result intent is not read; onSaveInstanceState
        // keeps it across recreation.
        capturePath = file.getPath();
        // The provider must be declared with this authority and must cover this directory, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * selectedSource 0 picks from the gallery (request 21), 1 takes a photo (request 22).
     */
    private void launchMediaIntent() {
        if (selectedSource == 0) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Picture From Gallery"), 21);
        } else if (selectedSource == 1) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureUri = createMediaUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // The camera writes to captureUri; onActivityResult then takes the file from
            // capturePath.
            startActivityForResult(intent, 22);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves mediaPath and the shown photo unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 21) {
                Uri selectedImageUri = data.getData();
                // The DATA column gives a file path, which the File-based checks and the upload
                // need.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, filePath, null, null, null);
                cursor.moveToFirst();
                mediaPath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                cursor.close();
                showMedia();
            } else if (requestCode == 22) {
                // The returned intent is not read; the file set up in createMediaUri becomes the
                // photo.
                mediaPath = capturePath;
                showMedia();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both paths survive recreation, such as when the activity is rebuilt while the camera app
        // is open.
        outState.putString("media_path", mediaPath);
        outState.putString("capture_path", capturePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mediaPath = savedInstanceState.getString("media_path");
        capturePath = savedInstanceState.getString("capture_path");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the shared manager, which answers the callback stored by
        // requestPermissions; requestCode is not checked here.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Edited votes are offered for saving as a draft, unless the caller asked for no popup.
        if (votesEdited && showPopup) {
            new AlertDialog.Builder(activity)
                    .setMessage("Do you want to save this result as a draft?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveDraft();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // No drops the edits and closes the screen.
                            finish();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_send_res_fl:
                // Position 0 is the gallery and 1 is the camera, as launchMediaIntent reads them.
                String[] options = {"Select Image", "Take Image"};
                // The gallery is preselected, and with a null listener the choice is read from the
                // list when Ok is tapped.
                new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(options, 0, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ListView listView = ((AlertDialog) dialog).getListView();
                                selectedSource = listView.getCheckedItemPosition();
                                // Reading a gallery file needs the media (Android 13+) or storage
                                // permissions; a denial leaves the photo unchanged.
                                String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                        ? mediaPermissions : storagePermissions;
                                // The camera writes to an app-owned file, so only gallery picks
                                // ask for permissions.
                                if (selectedSource == 0 && !permissionHelper.hasPermissions(activity, permissions)) {
                                    permissionHelper.requestPermissions(activity, permissions, new PermissionCallback() {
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
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.act_send_res_bt_draft:
                // Drafts are saved whether or not the form is valid; isReady records which.
                saveDraft();
                break;
            case R.id.act_send_res_bt_proceed:
                // copyForm runs only after validation, so result holds the checked values when
                // submitResult reads them.
                if (validateForm()) {
                    copyForm();
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // validateForm has already confirmed that this file exists.
                        uploadResult(new File(mediaPath));
                    } else {
                        // Offline, the form is copied into result but nothing is stored or sent.
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }
                break;
            case R.id.toolbar_back_rl_back:
                // Going through onBackPressed gives the toolbar arrow the same draft prompt as the
                // system back key.
                onBackPressed();
                break;
        }
    }
}
