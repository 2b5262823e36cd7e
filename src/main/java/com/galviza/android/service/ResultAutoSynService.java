/*
 * Sends the ready result drafts in the background, one at a time. onStartCommand copies the
 * qualifying rows into pending. sendNext takes the head of that list, uploadResult puts its photo
 * to S3, and on completion submitResult builds the JSON body and posts it to the endpoint for the
 * session role and election type. A failed or canceled upload, an unreadable draft, and each
 * answer or failure of the post all call sendNext, so the chain keeps going until the list is
 * empty. The running flag is shared by onStartCommand, sendNext and onDestroy, and ties the pass
 * to the service's lifetime.
 */
package com.galviza.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.galviza.android.model.CreateResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.election.DatabaseHelper;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the result drafts that are ready (IsReady 1, photo still on the device) in the
 * background, one after another, the way the drafts' retry does: photo to S3 under
 * "<userId>/<file name>", then the post for the session role. A row is deleted once the server
 * takes it; any other outcome leaves it for later. The service stops itself when the list is done.
 */
public class ResultAutoSynService extends Service {

    /**
     * Read at every step for login state, role, user id and bearer token, so logging out during a
     * pass ends the chain at the next sendNext.
     */
    private SessionPrefs session;
    /**
     * The local draft store; it is read once per pass, and a row is deleted only after the server
     * takes it.
     */
    private DatabaseHelper resultStore;
    /**
     * Work queue of the current pass; sendNext removes its head, and each new pass replaces the
     * list instead of adding to it.
     */
    private List<CreateResult> pending = new ArrayList<>();
    /**
     * True from the start of a pass until sendNext finds nothing to do or onDestroy runs; it keeps
     * two passes from overlapping.
     */
    private boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        session = SessionPrefs.getInstance(this);
        resultStore = new DatabaseHelper(this);
        // Runs the AWS mobile client initialisation, so that uploadResult can later ask the client
        // for its configuration and credentials provider.
        AWSMobileClient.getInstance().initialize(getApplicationContext()).execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A pass already under way picks up nothing new; the next start after it ends will.
        if (!running) {
            running = true;
            pending = new ArrayList<>();
            for (CreateResult result : resultStore.getResults()) {
                // A draft is queued only if all three checks pass. A row marked not ready, or
                // whose photo file is gone, stays in the store and is skipped on every pass.
                if (result.getIsReady() == 1 && !TextUtils.isEmpty(result.getMedia_path())
                        && new File(result.getMedia_path()).exists()) {
                    pending.add(result);
                }
            }
            // With nothing queued, sendNext stops the service at once.
            sendNext();
        }
        // The system does not restart the service after its process is killed;
        // ConnectivityReceiver starts it again when the network is available.
        return START_NOT_STICKY;
    }

    private void sendNext() {
        // Only agents (role 2) and super agents (role 3) post results, as in the drafts' retry.
        if (!running || pending.isEmpty() || !session.isLoggedIn()
                || (session.getRole() != 2 && session.getRole() != 3)) {
            // Clearing the flag lets the next onStartCommand build a new list.
            running = false;
            stopSelf();
            return;
        }
        // The draft is dequeued before its upload, so it is tried at most once per pass whatever
        // the outcome; it still waits in the database until it is taken.
        uploadResult(pending.remove(0));
    }

    private void uploadResult(final CreateResult result) {
        File file = new File(result.getMedia_path());
        // The S3 key is built from the user id and the file name only. For example, user id u7 and
        // photo /x/y/IMG_1.jpg give "u7/IMG_1.jpg", and the same key is later sent as the image
        // field.
        final String key = session.getId() + "/" + file.getName();
        TransferUtility transferUtility = TransferUtility.builder()
                .context(getApplicationContext())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();
        // The upload runs asynchronously; from here on the listener below drives the queue.
        TransferObserver uploadObserver = transferUtility.upload(key, file);
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    submitResult(key, result);
                } else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
                    // The draft stays stored and the pass moves on; any other intermediate state
                    // does nothing here.
                    sendNext();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                // Only logs the error; moving the queue on is left to onStateChanged.
                Log.e("ResultAutoSyn", "upload " + ex);
            }
        });
    }

    /**
     * Same body as PendingResultAdapter.submitResult; role 3 adds result_level and uses the
     * super-agent endpoints.
     */
    private void submitResult(String image, final CreateResult result) {
        JsonArray json = new JsonArray();
        JsonObject data = new JsonObject();
        JsonObject location = new JsonObject();
        location.addProperty("state", result.getState_name());
        location.addProperty("lga", result.getLga_name());
        location.addProperty("ward", result.getWard_name());
        location.addProperty("pu", result.getPolling_unit_name());
        try {
            // parties_data must be a JSON array of objects with "party" and "vote". For example,
            // [{"party":"A","vote":120}] becomes results [{"party":"A","vote":120}]; a missing key
            // or bad JSON goes to the catch below.
            JSONArray list = new JSONArray(result.getParties_data());
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.getJSONObject(i);
                JsonObject request = new JsonObject();
                request.addProperty("party", object.get("party").toString());
                request.addProperty("vote", object.getLong("vote"));
                json.add(request);
            }
            data.add("results", json);
            data.add("location", location);
            // Both counts are stored as strings. A null, empty or non-numeric value throws
            // NumberFormatException, which is caught below.
            data.addProperty("accredited", Long.parseLong(result.getAccredited_voters()));
            data.addProperty("valid", Long.parseLong(result.getTotal_votes()));
        } catch (JSONException | NumberFormatException e) {
            // A draft that cannot be read is left for the user to correct.
            e.printStackTrace();
            // The draft stays in the store and the next one is tried.
            sendNext();
            return;
        }
        data.addProperty("note", result.getNote());
        data.addProperty("image", image);

        ApiService api = ContextApiClient.getApi(this).create(ApiService.class);
        Call<ResponseBody> call;
        if (session.getRole() == 3) {
            // The level comes from the most specific location name that is not empty: polling unit
            // 4, ward 3, LGA 2, state 1, none 0. For example, state and LGA set with ward and PU
            // empty gives 2.
            int level = 0;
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
            // Election type 1 selects the presidential endpoint; any other value selects governor.
            call = result.getElection_type() == 1
                    ? api.submitSuperAgentPresidentialResult(session.getBearerToken(), data)
                    : api.submitSuperAgentGovernorResult(session.getBearerToken(), data);
        } else {
            call = result.getElection_type() == 1
                    ? api.submitPresidentialResult(session.getBearerToken(), data)
                    : api.submitGovernorResult(session.getBearerToken(), data);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is read from the success or the error body; a read failure leaves it as
                // "".
                String body = "";
                try {
                    ResponseBody responseBody = response.isSuccessful() ? response.body() : response.errorBody();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e("ResultAutoSyn", response.code() + " " + body);
                // As in the drafts' retry, a 200 without a "Message" key means the result was taken.
                boolean taken = response.code() == 200;
                if (taken) {
                    try {
                        taken = !new JSONObject(body).has("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (taken) {
                    resultStore.deleteResult(result.getId());
                }
                // The queue moves on whether or not the row was deleted; a draft that was not
                // taken is retried on a later pass.
                sendNext();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("ResultAutoSyn", "post " + t);
                // A network failure keeps the draft for a later pass.
                sendNext();
            }
        });
    }

    @Override
    public void onDestroy() {
        // A callback still in flight then finds running false in sendNext and ends the chain
        // instead of starting another upload.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
