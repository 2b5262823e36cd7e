/*
 * Settings screen with a back button, a logout button handed to DialogHelper.confirmLogout, and an
 * account-deletion flow. Deletion asks for confirmation, then calls ProfilePresenter.hideUser with
 * the session's id and bearer token when a network is available. onHideUserResponse handles the
 * status. On 200 it logs the session out and restarts at the login screen; other codes give a
 * toast, an error dialog or nothing.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.galviza.android.databinding.ActivitySettingBinding;
import app.election.DialogHelper;
import app.election.SessionPrefs;
import app.presenter.ProfilePresenter;
import app.view.ProfileView;

import com.galviza.android.R;

import app.election.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements ProfileView {

    private Activity activity;
    ActivitySettingBinding binding;
    private SessionPrefs session;
    private ProfilePresenter presenter;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        presenter = new ProfilePresenter(this, this);
        // The binding must exist before the listeners below are attached to its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);

        // The click handlers read session only when tapped, which happens after onCreate has
        // returned.
        session = SessionPrefs.getInstance(this);

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        binding.titleText.setText("Settings");

        binding.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogHelper.confirmLogout(SettingActivity.this, session);
            }
        });
        binding.deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation();

            }
        });
    }

    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Delete Account?");
        // Back press dismisses the confirmation without sending any request.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Without a network the account is left untouched and only the dialog appears.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    presenter.hideUser(session.getId(), session.getBearerToken());
                } else {
                    DialogHelper.showNoInternetDialog(activity);

                }

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void showLoading() {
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
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onHideUserResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 200) {
                // Parsing comes before logout, so a 200 whose body is not a JSON object lands in
                // the catch and the user stays signed in on this screen.
                JSONObject jsonObject = new JSONObject(response);

                // The account is gone, so the session is cleared as logout does.
                session.logout();
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK makes the login screen the only activity in its task,
                // so Back cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (statusCode == 400) {
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();

            } else if (statusCode == 406) {

                //bad request or validation error


            } else if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);

            } else {
                // Every status not handled above, including 401 and 404, shows the timeout dialog.
                DialogHelper.showTimeoutDialog(activity);

            }

        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }


}
