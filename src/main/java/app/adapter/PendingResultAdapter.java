/*
 * Lists saved draft results and lets the user edit, resend or delete each one. A resend goes from
 * uploadResult to uploadMedia, which sends the media file to S3 through TransferUtility; on
 * completion, submitResult builds a role-specific JSON payload and hands it to ConditionalRequest.
 * The server's answer comes back in onSubmitResult, which on success deletes the draft from the
 * local database and from the list. Row positions captured at bind time travel with the request
 * and index into results. The single loader dialog is opened before the upload; upload errors, bad
 * party data and unknown roles close it directly.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.galviza.android.R;
import com.galviza.android.activity.SendResultActivity;
import com.galviza.android.activity.ThankYouResultActivity;
import com.galviza.android.model.CreateResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.election.AppStorage;
import app.election.DatabaseHelper;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.home.DraftResultsFragment;
import app.presenter.ConditionalRequest;
import app.listener.ConditionalListener;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingResultAdapter extends RecyclerView.Adapter<PendingResultAdapter.PendingResultViewHolder> implements ConditionalListener {
    private List<CreateResult> results;
    private int layoutId;
    private DraftResultsFragment listener;
    private Activity activity;
    /**
     * Built with this adapter as its ConditionalListener, so its loader calls and responses come
     * back to showProgress, hideProgress and onSubmitResult below.
     */
    private ConditionalRequest uploader;
    private SessionPrefs session;
    private DatabaseHelper database;
    /**
     * Created on the first showProgress and reused afterwards; null means no loader has been shown
     * yet.
     */
    private Dialog progressDialog;

    public PendingResultAdapter(List<CreateResult> results, int layoutId, Activity activity, DraftResultsFragment listener) {
        this.results = results;
        this.layoutId = layoutId;
        this.activity = activity;
        session = SessionPrefs.getInstance(activity);
        this.listener = listener;
        uploader = new ConditionalRequest(this, this.activity);
        database = new DatabaseHelper(activity);

        // Prepares the AWS mobile client whose configuration and credentials provider uploadMedia
        // reads when it builds the TransferUtility, so it must run before any resend.
        AWSMobileClient.getInstance().initialize(this.activity).execute();

    }


    /**
     * Resend flow: show the loader, upload the media file, and post the result data with the
     * uploaded key only after the upload completes. pos is the row index and is carried through to
     * onSubmitResult so the row can be removed.
     */
    private void uploadResult(CreateResult result, int pos){
        showProgress();
        AppStorage.ensureMediaDirectory(activity);
        File file = new File(result.getMedia_path());
        uploadMedia(file, result, pos);
    }

    private void uploadMedia(File file, CreateResult result, int pos){
        // The object key puts the file under a folder named after the session id, e.g. id 57 and
        // photo.jpg give "57/photo.jpg". This key, not the local path, is what the server later
        // receives as image.
        String key = session.getId() + "/" + file.getName();
        Log.e("imageKey", key);

        TransferUtility transferUtility = TransferUtility.builder()
        .context(activity)
        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
        .build();

        // The transfer runs asynchronously. Nothing is posted to the server until the listener
        // below sees COMPLETED, so the result data always refers to an object already stored.
        TransferObserver uploadObserver = transferUtility.upload(key, file);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED moves on to the data post; every other state does nothing here.
                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.
                    submitResult(key, result, pos);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // The percentage feeds only the log, e.g. 512000 of 2048000 bytes gives 25. With
                // bytesTotal 0 the float division yields NaN, logged as 0, rather than throwing.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int)percentDonef;

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // Handle errors
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                // The draft stays in the database and in the list, so the user can retry it later.
                hideProgress();
            }

        });
    }



    /**
     * The payload shape depends on the session role. Role 2 sends location and results through
     * submitResult. Role 3 also adds result_level and sends through submitSuperAgentResult. Any
     * other role sends nothing and only hides the loader.
     */
    private void submitResult(String image, CreateResult result, int pos){
        if (session.getRole() == 2){
            JsonArray json = new JsonArray();
            JsonObject data = new JsonObject();
            // The location object always carries all four place names as stored, whichever level
            // the result was taken at.
            JsonObject location = new JsonObject();
            location.addProperty("state", result.getState_name());
            location.addProperty("lga", result.getLga_name());
            location.addProperty("ward", result.getWard_name());
            location.addProperty("pu", result.getPolling_unit_name());

            try {
                // parties_data is a JSON array string of objects with "party" and "vote", and each
                // object becomes one {party, vote} entry. A malformed element sends nothing, and
                // the draft is kept.
                JSONArray list = new JSONArray(result.getParties_data());

                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    // party is read with get().toString(), so a number or other value is sent as
                    // its text. vote must be readable as a long, or getLong throws JSONException
                    // and the whole send stops.
                    final String party = object.get("party").toString();
                    final String votes = String.valueOf(object.getLong("vote"));
                    JsonObject request = new JsonObject();
                    request.addProperty("party", party);
                    // The vote passes through a String and back to long, so the value sent equals
                    // what getLong returned, e.g. 340 stays 340.
                    request.addProperty("vote", Long.parseLong(votes));
                    json.add(request);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The loader is hidden here because no request is made, so no server response will
                // arrive to end this flow.
                hideProgress();
                Toast.makeText(activity, "Your result may be invalid or incomplete!", Toast.LENGTH_SHORT).show();
                return;
            }

            data.add("results", json);
            data.add("location", location);
            // Accredited and valid counts are stored as strings; the retry lets only whole numbers
            // that fit a long get here.
            data.addProperty("accredited", Long.parseLong(result.getAccredited_voters()));
            data.addProperty("valid", Long.parseLong(result.getTotal_votes()));
            data.addProperty("note", result.getNote());
            data.addProperty("image", image);
            Log.e("JsonObject", "="+data.toString());

            // The record id and the row position travel with the request so onSubmitResult can
            // delete that same draft and row.
            uploader.submitResult(session.getBearerToken(), result.getElection_type(), data, result.getId(), pos);

        } else if (session.getRole() == 3){
            // result_level is the deepest filled location level: polling unit 4, ward 3, LGA 2,
            // state 1, or 0 if all four are empty. E.g. state and LGA set with ward and unit empty
            // gives 2. The names must be non-null for these checks.
            int resultLevel = 0;
            if (!result.getPolling_unit_name().equalsIgnoreCase("")) {
                resultLevel = 4;
            }else if (!result.getWard_name().equalsIgnoreCase("")) {
                resultLevel = 3;
            }else if (!result.getLga_name().equalsIgnoreCase("")) {
                resultLevel = 2;
            }else if (!result.getState_name().equalsIgnoreCase("")) {
                resultLevel = 1;
            }

            JsonArray json = new JsonArray();
            JsonObject data = new JsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("state", result.getState_name());
            location.addProperty("lga", result.getLga_name());
            location.addProperty("ward", result.getWard_name());
            location.addProperty("pu", result.getPolling_unit_name());
            data.add("location", location);

            try {
                // Same party parsing rules as the role 2 branch: any malformed element stops the
                // send and keeps the draft.
                JSONArray list = new JSONArray(result.getParties_data());

                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    final String party = object.get("party").toString();
                    final String votes = String.valueOf(object.getLong("vote"));
                    JsonObject request = new JsonObject();
                    request.addProperty("party", party);
                    request.addProperty("vote", Long.parseLong(votes));
                    json.add(request);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                hideProgress();
                Toast.makeText(activity, "Your result may be invalid or incomplete!", Toast.LENGTH_SHORT).show();
                return;
            }

            data.addProperty("result_level", resultLevel);
            data.add("results", json);
            data.addProperty("accredited", Long.parseLong(result.getAccredited_voters()));
            data.addProperty("valid", Long.parseLong(result.getTotal_votes()));
            data.addProperty("note", result.getNote());
            data.addProperty("image", image);
            Log.e("JsonObject", "="+data.toString());

            // Same id and position pass-through as role 2, but sent through the super-agent
            // request.
            uploader.submitSuperAgentResult(session.getBearerToken(), result.getElection_type(), data, result.getId(), pos);
        } else {
            // No request is made for other roles, so the loader is closed here and the draft stays
            // as is.
            hideProgress();
        }
    }

    @NonNull
    @Override
    public PendingResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PendingResultViewHolder(view);
    }

    @Override
    public void showProgress() {
        // Dialog work is skipped once the activity is closing, since a dialog cannot be shown on a
        // finished activity's window.
        if (activity.isDestroyed() || activity.isFinishing())
            return;

        // Repeated calls while the loader is visible do nothing, so overlapping steps never stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createLoaderDialog(activity, false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (activity.isDestroyed() || activity.isFinishing())
            return;

        // Nothing to dismiss if showProgress never created the dialog.
        if (progressDialog == null) {
            return;
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSubmitResult(int code, String body, long recordId, int pos) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        // A 200 counts as success unless the body holds a Message key; that reply is read as
        // already posted and keeps the draft.
        if (code == 200){
            try {
                JSONObject reader = new JSONObject(body);
                if (reader.has("Message")){
                    Toast.makeText(activity, "You already posted result on this level", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                // A body that is not a JSON object falls through to the success steps below, so
                // the draft is still deleted.
                e.printStackTrace();
            }
            // The database row is deleted first, then the list entry at pos, then every row is
            // redrawn.
            database.deleteResult(recordId);
            // remove(int) removes by index and shifts later entries down by one;
            // notifyDataSetChanged rebinds all rows so their captured positions match the list
            // again.
            results.remove(pos);
            notifyDataSetChanged();
            // The thank-you screen is opened only on this successful path.
            activity.startActivity(new Intent(activity, ThankYouResultActivity.class));
        } else if (code == 400) {
            Toast.makeText(activity, "You already posted result on this level", Toast.LENGTH_SHORT).show();
        } else if (code == 500) {
            DialogHelper.showServerErrorDialog(activity);
        } else if (code == 401 || code == 406){
            // no message for these codes
        } else if (code == 409){
            Toast.makeText(activity, "Result is already posted at this level", Toast.LENGTH_SHORT).show();
        } else {
            // Any code not listed above, e.g. 404 or 503, shows the timeout dialog.
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    @Override
    public int getItemCount() {
        return results == null? 0 : results.size();
    }


    public static class PendingResultViewHolder extends RecyclerView.ViewHolder{
        LinearLayout electionTypeLayout, retryButton, deleteButton;
        TextView electionTypeText, stateText, lgaText, wardText, puText;

        public PendingResultViewHolder(@NonNull View itemView) {
            super(itemView);
            electionTypeLayout = itemView.findViewById(R.id.rt_pend_res_ll_elec_type);
            electionTypeText = itemView.findViewById(R.id.rt_pend_res_tv_elec_type);
            stateText = itemView.findViewById(R.id.rt_pend_res_tv_state);
            lgaText = itemView.findViewById(R.id.rt_pend_res_tv_lga);
            wardText = itemView.findViewById(R.id.rt_pend_res_tv_ward);
            puText = itemView.findViewById(R.id.rt_pend_res_tv_pu);
            retryButton = itemView.findViewById(R.id.rt_pend_res_ll_retry);
            deleteButton = itemView.findViewById(R.id.rt_pend_res_ll_delete);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PendingResultViewHolder holder, int position) {
        // Only election types 1 and 2 have a label. Other types show an empty label.
        if (results.get(position).getElection_type()== 1) {
            holder.electionTypeText.setText("Presidential");
        }else if (results.get(position).getElection_type()== 2) {
            holder.electionTypeText.setText("Governorship");
        }else {
            holder.electionTypeText.setText("");
        }

        holder.stateText.setText(results.get(position).getState_name());
        holder.lgaText.setText(results.get(position).getLga_name());
        holder.wardText.setText(results.get(position).getWard_name());
        holder.puText.setText(results.get(position).getPolling_unit_name());

        // The row's position is captured when bound. Every removal calls notifyDataSetChanged, so
        // rows are rebound and these captured values stay in step with results.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the record for editing.
                activity.startActivity(new Intent(activity, SendResultActivity.class)
                        .putExtra("From", "PendingResult")
                        .putExtra("CreateResult", results.get(position)));
            }
        });

        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pattern \d{1,18} accepts 1 to 18 ASCII digits only, e.g. "0450" passes but
                // "-3", "1,200" or "" fail. Eighteen digits always fit a long, so the
                // Long.parseLong calls in submitResult cannot overflow.
                CreateResult record = results.get(position);

                // A record is resent only when it is marked ready (isReady 1) with whole-number
                // counts and its media file still exists. A record not ready is opened for editing
                // instead.
                if (record.getIsReady() == 1 && record.getAccredited_voters().matches("\\d{1,18}")
                        && record.getTotal_votes().matches("\\d{1,18}")) {

                    // The file is checked before any upload starts because uploadResult reads this
                    // same path; a missing file only shows a toast and keeps the draft.
                    File file = new File(record.getMedia_path());

                    if (file.exists()) {
                        // With no network nothing starts and no loader is shown.
                        if (NetworkUtils.isNetworkAvailable(activity)){
                            uploadResult(record, position);
                        } else {
                            DialogHelper.showNoInternetDialog(activity);
                        }
                    } else {
                        Toast.makeText(activity, "Media file deleted from the device", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Your result may be invalid or incomplete!", Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, SendResultActivity.class)
                            .putExtra("From", "PendingResult")
                            .putExtra("CreateResult", results.get(position)));
                }


            }
        });


        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A confirmation dialog guards deletion; only the Yes button touches the database
                // and the list.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Delete this result.");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DatabaseHelper database = new DatabaseHelper(activity);
                                // The id is read before remove, since after remove(position) that
                                // index points at the next record.
                                database.deleteResult(results.get(position).getId());
                                results.remove(position);
                                notifyDataSetChanged();
                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

}
