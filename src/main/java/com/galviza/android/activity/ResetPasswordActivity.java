/*
 * Collects an email address, checks it on the device, and asks DetailRequest to start a password
 * reset for it. The reply comes back through onForgotPasswordResult. The activity passes itself to
 * DetailRequest as the listener, so showProgress, hideProgress and the result callback are driven
 * by that request object. On a 200 reply this same screen changes from an input form into a
 * confirmation view rather than opening another screen. The sign-in and sign-up links build an
 * Intent that is started at the end of onClick.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.util.Validator;

import app.listener.DetailListener;

import app.presenter.DetailRequest;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener, DetailListener {
    private Activity activity;
    private DetailRequest presenter;

    private EditText emailEdit;
    private TextView signUpText, titleText, messageText;
    private Button sendButton, signInButton;
    private ImageView logoImage;
    /**
     * Created on the first showProgress call and reused afterwards, so repeated requests show one
     * loader dialog instead of stacking new ones.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_pass);
        activity = this;

        // Passing this as the listener routes progress and result callbacks back into this
        // activity.
        presenter = new DetailRequest(this, activity);
        initViews();
    }

    //check if email address is valid
    private boolean isEmailValid() {
        // The empty check uses the untrimmed text, so input made only of spaces skips this message
        // and reaches the format check as an empty string.
        if (emailEdit.getText().toString().equals("")) {
            Toast.makeText(activity, "Enter Email Address", Toast.LENGTH_SHORT).show();
        } else if (!Validator.isValidEmail(emailEdit.getText().toString().trim())) {
            Toast.makeText(activity, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
        } else
            return true;
        // Reached only after one of the two error toasts has been shown.
        return false;
    }

    private void initViews() {
        signUpText = findViewById(R.id.act_reset_pass_tv_sign_up);
        emailEdit = findViewById(R.id.act_reset_pass_et_email);
        logoImage = findViewById(R.id.act_reset_pass_im);
        titleText = findViewById(R.id.act_reset_pass_tv_title);
        messageText = findViewById(R.id.act_reset_pass_tv_msg);
        signInButton = findViewById(R.id.act_reset_pass_bt_sign_in);
        sendButton = findViewById(R.id.act_reset_pass_bt_send);
        signInButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
    }

    @Override
    public void showProgress() {
        // Showing or dismissing a dialog on a destroyed or finishing activity fails, so the call
        // is ignored if the request returns after the user has left the screen.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }
    }

    @Override
    public void hideProgress() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * The first argument is compared against HTTP status codes and the second is only logged.
     */
    @Override
    public void onForgotPasswordResult(int responseCode, String body) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + body);

        // A 200 turns the form into a confirmation in place: the send button and email field are
        // hidden, the sign-in button appears, and the title, message and logo change.
        if (responseCode == 200) {
            signInButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);

            emailEdit.setVisibility(View.GONE);
            titleText.setText("Check Your Email");
            messageText.setText("We just sent you email with instructions to reset your password");
            logoImage.setBackgroundResource(R.drawable.ic_done);
        } else if (responseCode == 400) {
            Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
        } else if (responseCode == 406) {
            // nothing is shown for this code
        } else if (responseCode == 500) {
            DialogHelper.showServerErrorDialog(activity);
        } else {
            // Every other code, for example 401 or 404, is presented as a timeout.
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    @Override
    public void onClick(View view) {
        // Stays null for the send button, so only the two navigation cases start an activity
        // below.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.act_reset_pass_bt_send:
                if (isEmailValid()) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // The trimmed address is sent, which is the same text isEmailValid
                        // checked.
                        presenter.forgotPassword(emailEdit.getText().toString().trim());
                    } else {
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }
                break;
            case R.id.act_reset_pass_bt_sign_in:
                intent = new Intent(activity, LoginActivity.class);
                break;
            case R.id.act_reset_pass_tv_sign_up:
                intent = new Intent(activity, SignUpActivity.class);
                break;
        }
        if (intent != null)
            startActivity(intent);
    }
}
