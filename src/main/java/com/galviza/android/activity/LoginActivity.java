/*
 * Shows a sign-in form, checks that both fields are filled, and sends the login through a
 * FormRequest that reports back to this screen as its FormListener. showProgress and hideProgress
 * manage one reusable loader dialog for that listener. onResult turns the HTTP status and body
 * into either a stored session or a message. On a 200 reply the user, optional location, tokens
 * and lookup lists are written to SessionPrefs, and HomeActivity then replaces this screen in a
 * fresh task. The token read from shared preferences in onCreate is passed along with every login
 * request.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galviza.android.R;

import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.NotificationHelper;
import app.election.SessionPrefs;

import app.listener.FormListener;

import app.presenter.FormRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,FormListener {

    /**
     * Holds this screen as an Activity for the helpers and callbacks; it is assigned first in
     * onCreate because FormRequest is built with it.
     */
    private Activity activity;
    private EditText emailInput,passwordInput;
    private TextView forgotPassText,signUpText,signInText;
    /**
     * Built with this screen as its FormListener, so login replies arrive in onResult and the
     * loader calls come back to showProgress and hideProgress.
     */
    private FormRequest loginApi;
    /**
     * Read once in onCreate from the MySharedPref store; it is an empty string when no token was
     * saved, and it is sent unchanged with every login call.
     */
    private String token;
    /**
     * Created lazily on the first showProgress and reused afterwards, so it stays null until a
     * request has started.
     */
    private Dialog loadingDialog;
    private SessionPrefs sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        activity = this;
        sessionManager = SessionPrefs.getInstance(this);
        // Created only after activity is assigned, because the request object keeps that reference
        // for its callbacks.
        loginApi = new FormRequest(this,activity);

        SharedPreferences sp = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        token = sp.getString("token","");
        Log.e("SharedPref Token",">>>"+token);
        // Views are looked up only after setContentView, since findViewById needs the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        emailInput = (EditText)findViewById(R.id.act_login_et_email);
        passwordInput = (EditText)findViewById(R.id.act_login_et_password);
        forgotPassText = (TextView)findViewById(R.id.act_login_tv_forgot_pass);
        signUpText = (TextView)findViewById(R.id.act_login_tv_sign_up);
        signInText = (TextView)findViewById(R.id.act_login_tv_sign_in);

        forgotPassText.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        signInText.setOnClickListener(this);
    }

    /**
     * Checks the email field first and then the password, stopping at the first empty one so only
     * one toast appears. The text is compared without trimming, so input made only of spaces
     * passes this check.
     */
    private boolean validateInputs() {
        if (emailInput.getText().toString().equals("")) {
            Toast.makeText(activity, "Enter Email / Username Address",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (passwordInput.getText().toString().equals("")) {
            Toast.makeText(activity, "Enter Password",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.act_login_tv_forgot_pass:
                i = new Intent(activity, ResetPasswordActivity.class);
                startActivity(i);
                break;
            case R.id.act_login_tv_sign_up:
                i = new Intent(activity, SignUpActivity.class);
                startActivity(i);
                break;
            // Sign-in goes through three gates in order: both fields filled, then a network
            // available, then the request; a failed gate shows its own toast or dialog and sends
            // nothing.
            case R.id.act_login_tv_sign_in:
                if (validateInputs()){
                    v.requestFocus();
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        String grantType = "password";
                        String country_code = "2";
                        loginApi.login("Basic CLIENT_CREDENTIALS", token, grantType, emailInput.getText().toString().trim().toLowerCase(),
                                passwordInput.getText().toString().trim(), country_code);

                    } else {
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }

                break;
        }
    }

    @Override
    public void showProgress() {
        // Does nothing once the screen is finishing or destroyed, since a dialog cannot be shown
        // on a window that is being torn down.
        if (!activity.isDestroyed() && !activity.isFinishing()){
            // Three cases keep a single loader: the first call creates and shows it, a visible one
            // is left alone, and a hidden one is shown again, so repeated calls never stack
            // dialogs.
            if (loadingDialog == null){
                loadingDialog = DialogHelper.createLoaderDialog(activity,false);
                loadingDialog.show();
            }
            else if (loadingDialog.isShowing()){ }
            else {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses only a loader that exists and is showing, so a call before any showProgress is
        // harmless.
        if (!activity.isDestroyed() && !activity.isFinishing()){
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onResult(int responseCode, String body) {
        Log.e("Response Code", ">> ll"+responseCode);
        try{
            if(responseCode == 200){
                JSONObject responseObj = new JSONObject(body);
                JSONArray partyArray = responseObj.getJSONArray("party");
                JSONArray incidentArray = responseObj.getJSONArray("incident");
                JSONArray presidentialArray = responseObj.getJSONArray("state_presidential");
                JSONArray governorArray = responseObj.getJSONArray("state_governor");
                JSONObject userObj = responseObj.getJSONObject("user");
                JSONObject name = userObj.getJSONObject("name");
                // A missing or empty user_location object leaves any stored location as it was; a
                // present one needs all four of state, lga, ward and pu.
                if (responseObj.has("user_location")) {
                    if (responseObj.getJSONObject("user_location").length() > 0) {
                        JSONObject userLoc = responseObj.getJSONObject("user_location");
                        JSONObject stateObj = userLoc.getJSONObject("state");
                        JSONObject lgaObj = userLoc.getJSONObject("lga");
                        JSONObject wardObj = userLoc.getJSONObject("ward");
                        JSONObject puObj = userLoc.getJSONObject("pu");
                        String userStateId = stateObj.getString("_id");
                        String userStateName = stateObj.getString("name");
                        String userLgaId = lgaObj.getString("_id");
                        String userLgaName = lgaObj.getString("name");
                        String userWardId = wardObj.getString("_id");
                        String userWardName = wardObj.getString("name");
                        String userPuId = puObj.getString("_id");
                        String userPuName = puObj.getString("name");
                        // The location is stored before the user fields are read. If a later field
                        // is missing, the location is kept but saveLogin is never reached.
                        sessionManager.setUserState(userStateId,userStateName);
                        sessionManager.setUserLga(userLgaId,userLgaName);
                        sessionManager.setUserWard(userWardId,userWardName);
                        sessionManager.setUserPu(userPuId,userPuName);

                    }
                }
                String id = userObj.get("_id").toString();
                String first_name = name.get("first").toString();
                String last_name = name.get("last").toString();
                String username = userObj.get("anonymous").toString();
                int role = userObj.getInt("role");
                String user_email = userObj.get("email").toString();
                // The mobile number is read as a long and turned back into text, so it must be
                // numeric in the JSON or parsing stops here.
                String userMobileNumber = String.valueOf(userObj.getLong("mobile_number"));
                String accessToken = responseObj.get("accessToken").toString();
                String refreshToken = responseObj.get("refreshToken").toString();
                // saveLogin runs only after every user and token field has parsed, so an
                // incomplete user record is never saved.
                sessionManager.saveLogin(id,first_name,last_name,username,
                        role,user_email,userMobileNumber,accessToken,refreshToken);
                // The lookup lists are stored as raw JSON array text.
                sessionManager.setIncidentType(incidentArray.toString());
                sessionManager.setParty(partyArray.toString());
                sessionManager.setPresidentialState(presidentialArray.toString());
                sessionManager.setGovernorshipState(governorArray.toString());
                Intent i = new Intent(activity,HomeActivity.class);
                // NEW_TASK with CLEAR_TASK starts home in a fresh task, so pressing back there
                // does not return to this login screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
            else if (responseCode == 400){
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            }
            else if (responseCode == 406){

            }
            else if (responseCode == 500){
                DialogHelper.showServerErrorDialog(activity);
            }
            else if (responseCode == 404){
                DialogHelper.showUserNotFoundDialog(activity);
            }
            else {
                DialogHelper.showTimeoutDialog(activity);
            }
        }
        catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears notifications through NotificationHelper each time the screen comes back to the
        // front, not only on first launch.
        NotificationHelper.cancelAll(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // hideProgress skips a finishing screen, so the loader is released here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
