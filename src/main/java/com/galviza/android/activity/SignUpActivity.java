/*
 * Collects a new user's details and runs validateInputs, then checks for a network before calling
 * RegisterPresenter.registerAccount. A 200 response opens the login screen and closes this one.
 * The Terms of Service link inside the checkbox text is added at startup by setClickableSpans, and
 * it opens TermsAndServiceActivity. showLoading and hideLoading share one progress dialog, which
 * is created the first time it is needed.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.presenter.RegisterPresenter;
import app.util.Validator;

import app.view.OnboardingView;

/**
 * Sign-up screen. It checks the form locally, then passes trimmed values to RegisterPresenter,
 * which reports back through onSignUpResponse and the loading callbacks.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, OnboardingView {

    private Button signUpButton;
    private TextView signInTextView;
    private TextView termsTextView;
    /**
     * Holds the same object as this, typed as Activity for the presenter, DialogHelper and the
     * intents.
     */
    private Activity activity;
    private RegisterPresenter presenter;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText anonymousNameField;
    private EditText emailField;
    private EditText mobileField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    /**
     * Created on the first showLoading call and reused afterwards, so at most one loader dialog
     * exists for this screen.
     */
    private Dialog progressDialog;
    private CheckBox termsCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_up);
        activity = this;
        // The presenter gets this screen as its view. Its callbacks follow registerAccount, which
        // reads the fields that initViews binds on the next line.
        presenter = new RegisterPresenter(this, activity);
        initViews();
    }

    /**
     * Check if every field meets criteria
     */
    private boolean validateInputs() {
        // Checks run top to bottom and stop at the first failure, so only one toast appears. For
        // example, an empty first name plus a malformed email gives just Enter First Name.
        // Emptiness is tested on the raw text, so a field holding only spaces counts as filled.
        // The email format check and the password match use trimmed text.
        String message = "";
        if (firstNameField.getText().toString().equals("")) {
            message = "Enter First Name";
        } else if (lastNameField.getText().toString().equals("")) {
            message = "Enter Last Name";
        } else if (anonymousNameField.getText().toString().equals("")) {
            message = "Enter Anonymous Name";
        } else if (emailField.getText().toString().equals("")) {
            message = "Enter Email Address";
        } else if (!Validator.isValidEmail(emailField.getText().toString().trim())) {
            message = "Enter Valid Email Address";
        } else if (mobileField.getText().toString().equals("")) {
            message = "Enter Mobile Number";
        } else if (passwordField.getText().toString().equals("")) {
            message = "Enter Password";
        } else if (confirmPasswordField.getText().toString().equals("")) {
            message = "Confirm Password";
        } else if (!passwordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            message = "Password does not match";
        } else if (!termsCheckBox.isChecked()) {
            message = "Please accept Zabe Terms of Service";
        } else {
            return true;
        }
        // Reached only when a check failed, with message set by that branch.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Set up views
     */
    private void initViews() {
        firstNameField = (EditText) findViewById(R.id.act_sign_up_et_fname);
        lastNameField = (EditText) findViewById(R.id.act_sign_up_et_lname);
        anonymousNameField = (EditText) findViewById(R.id.act_sign_up_et_anonymous);
        emailField = (EditText) findViewById(R.id.act_sign_up_et_email);
        mobileField = (EditText) findViewById(R.id.act_sign_up_et_mobile);
        passwordField = (EditText) findViewById(R.id.act_sign_up_et_pass);
        confirmPasswordField = (EditText) findViewById(R.id.act_sign_up_et_conf_pass);
        signUpButton = (Button) findViewById(R.id.act_sign_up_bt_sign_up);
        signInTextView = (TextView) findViewById(R.id.act_sign_up_tv_sign_in);
        termsTextView = (TextView) findViewById(R.id.act_sign_up_tv_terms);
        termsCheckBox = (CheckBox) findViewById(R.id.act_sign_up_cb);
        signUpButton.setOnClickListener(this);
        signInTextView.setOnClickListener(this);
        // The clickable span added below takes its color from the link text color, so the phrase
        // shows in blue.
        termsTextView.setLinkTextColor(Color.BLUE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, TermsAndServiceActivity.class);
                startActivity(intent);
            }
        };
        // The phrase must appear exactly as written in the layout text of termsTextView for the
        // span to land on it.
        setClickableSpans(termsTextView, new String[]{"Terms of Service"}, new ClickableSpan[]{clickableSpan});
    }

    /**
     * Receive server response
     *
     * @param code Response code from server
     * @param body Response string from server
     */
    @Override
    public void onSignUpResponse(int code, String body) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        // Codes are handled as follows: 200 finishes this screen after opening login, so back does
        // not return to the filled form; 400 is reported as a taken email; 406 does nothing; 500
        // shows the server error dialog; any other code, such as 401, shows the timeout dialog.
        if (code == 200) {
            Toast.makeText(activity, "Registration Successful", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(activity, LoginActivity.class);
            startActivity(i);
            finish();
        } else if (code == 400) {
            Toast.makeText(activity, "Email Already Exists.", Toast.LENGTH_SHORT).show();
        } else if (code == 406) {

        } else if (code == 500) {
            // Server error
            DialogHelper.showServerErrorDialog(activity);
        } else {
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    /**
     * Make certain parts of the text clickable
     *
     * @param textView         text view whose text gets the spans
     * @param clickableStrings parts of the text to make clickable
     * @param listeners        span for each part, in the same order
     */
    public void setClickableSpans(TextView textView, String[] clickableStrings, ClickableSpan[] listeners) {
        // The spans are set on a copy of the current text, and the copy replaces the view's text
        // at the end.
        SpannableString ss = new SpannableString(textView.getText());

        for (int i = 0; i < clickableStrings.length; i++) {
            ClickableSpan clickableSpan = listeners[i];
            String clickableString = clickableStrings[i];
            // indexOf finds only the first occurrence. Every entry in clickableStrings must occur
            // in the text, since a missing one gives a start of -1. listeners must have at least
            // as many entries as clickableStrings.
            int startTextIndex = textView.getText().toString().indexOf(clickableString);
            ss.setSpan(clickableSpan, startTextIndex, startTextIndex + clickableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight keeps a tapped link from leaving a colored background.
        // LinkMovementMethod is what passes taps on the text to each span's onClick.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Show loading dialog
     */
    @Override
    public void showLoading() {
        // The dialog is shown only while the activity is alive, because showing a dialog for a
        // destroyed or finishing activity can fail with a window token error.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Hide loading dialog
     */
    @Override
    public void hideLoading() {
        // If no dialog was created yet, nothing happens. The dialog is dismissed rather than
        // dropped, so the next showLoading shows the same one again.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_sign_up_bt_sign_up:
                // The network check comes after validation, so an offline user with an invalid
                // form sees the validation toast, not the no-internet dialog.
                if (validateInputs()) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        presenter.registerAccount(firstNameField.getText().toString().trim(),
                                lastNameField.getText().toString().trim(),
                                anonymousNameField.getText().toString().trim(),
                                emailField.getText().toString().trim().toLowerCase(),
                                mobileField.getText().toString().trim(),
                                passwordField.getText().toString().trim());
                    } else {
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }
                break;
            case R.id.act_sign_up_tv_sign_in:
                // The sign-in link does not finish this screen, so pressing back from login
                // returns here.
                Intent i = new Intent(activity, LoginActivity.class);
                startActivity(i);
                break;
        }
    }
}
