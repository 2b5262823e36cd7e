/*
 * Runs at launch. It first makes sure the bundled SQLite database is installed, copying it when
 * the file is missing or when DatabasePrefs reports an upgrade. If online, it then starts a
 * checkpoint request whose response is written into SessionPrefs separately from the timer. Once
 * the permissions are held, it waits three seconds and opens Home or Walkthrough depending on
 * login state. delayTask is built once and scheduled by whichever permission path succeeds.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import app.election.DatabasePrefs;
import app.election.ElectionDbHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.CheckpointPresenter;

import app.util.PermissionCallback;
import app.util.PermissionManager;

import app.view.CheckpointView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements CheckpointView {

    private Activity activity;
    private SessionPrefs session;
    private DatabasePrefs databaseManager;
    private ElectionDbHelper databaseHelper;
    private PermissionManager permissionManager;
    private String[] permissions = {android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE};
    /**
     * Created only in a permission branch, so it stays null if permission is never granted, hence
     * the null check in onDestroy.
     */
    private Timer timer;
    private TimerTask delayTask;
    private CheckpointPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);
        activity = this;
        session = SessionPrefs.getInstance(this);
        databaseManager = DatabasePrefs.getInstance(activity);
        databaseHelper = new ElectionDbHelper(activity);
        permissionManager = PermissionManager.getInstance();
        presenter = new CheckpointPresenter(this, activity);
        // getDatabasePath only builds the path; exists() tells whether a copy was ever installed.
        File databaseFile = getApplicationContext().getDatabasePath("PU.sqlite");
        if (databaseFile.exists()) {
            if (databaseManager.needsUpgrade()) {
                databaseHelper.getWritableDatabase();
                // markDbUpdated runs only after a successful copy, so a failed copy leaves the
                // database prefs unchanged.
                if (!databaseHelper.copyDatabase(activity)) {
                    Toast.makeText(this, "Copy Database Error", Toast.LENGTH_SHORT).show();
                } else {
                    databaseManager.markDbUpdated();
                }
            }
        } else {
            databaseHelper.getWritableDatabase();
            if (!databaseHelper.copyDatabase(activity)) {
                Toast.makeText(this, "Copy Database Error", Toast.LENGTH_SHORT).show();
            } else {
                databaseManager.markDbUpdated();
            }
        }

        // When offline, no request is made and the session keeps any values an earlier checkpoint
        // stored. The routing below still proceeds.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Log.e("Checkpoint", "1");
            presenter.checkCheckpoint();
        }

        // Runs on the Timer's own thread once the 3000 ms delay ends. finish removes the splash
        // from the back stack.
        delayTask = new TimerTask() {
            @Override
            public void run() {
                Intent i;
                if (session.isLoggedIn()) {
                    // Move to Home if the user is logged in
                    i = new Intent(activity, HomeActivity.class);
                } else {
                    // Move to Walkthrough if the user isn't logged in
                    i = new Intent(activity, WalkthroughActivity.class);
                }
                startActivity(i);
                finish();
            }
        };

        // Both paths schedule the same task, and a TimerTask can be scheduled only once, so only
        // one of these branches may run per onCreate.
        if (permissionManager.hasPermissions(activity, permissions)) {
            timer = new Timer();
            timer.schedule(delayTask, 3000);
        } else {
            permissionManager.requestPermissions(activity, permissions,
                    new PermissionCallback() {
                        @Override
                        public void onDenied(String permission) {
                            // Permission denied: tell the user and close the splash screen
                            Toast.makeText(SplashActivity.this, "Denied",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onGranted() {
                            // Permissions granted: start the splash delay
                            timer = new Timer();
                            timer.schedule(delayTask, 3000);
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to the PermissionManager singleton that issued the request; requestCode is
        // not passed on.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // A splash closed within the delay routes nowhere.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSplashResponse(int code, String body) {
        Log.e("Checkpoint", "2");
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        // Only a 200 is handled. Other codes are only logged, and the session keeps its earlier
        // lists.
        if (code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                // All six reads come before any write, so if any of those keys is missing or has
                // the wrong type, JSONException is thrown and nothing is stored. sms_number is
                // read after the writes, so if only it is missing, the six lists are stored but
                // the SMS number is not.
                JSONArray partyArray = jsonObject.getJSONArray("party");
                JSONArray incidentType = jsonObject.getJSONArray("incident_type");
                JSONArray presidentialState = jsonObject.getJSONArray("state_presidential");
                JSONArray governorshipState = jsonObject.getJSONArray("state_governor");
                JSONObject appPermissions = jsonObject.getJSONObject("app_permissions");
                JSONArray user = appPermissions.getJSONArray("user");
                JSONArray superAgent = appPermissions.getJSONArray("super_agent");
                // Each list is stored as its JSON text, with no further parsing.
                session.setIncidentType(incidentType.toString());
                session.setParty(partyArray.toString());
                session.setPresidentialState(presidentialState.toString());
                session.setGovernorshipState(governorshipState.toString());
                session.setAppPermissionUser(user.toString());
                session.setAppPermissionSuperAgent(superAgent.toString());
                String smsNumber = jsonObject.getString("sms_number");
                session.setSmsNumber(smsNumber);
            } catch (JSONException e) {
                Log.e("JsonException", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
