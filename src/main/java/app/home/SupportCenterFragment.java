/*
 * Shows a support form (email, subject, description) and sends it through FeedbackPresenter. The
 * form is sent only if validateForm passes and the network is up. FeedbackPresenter calls back
 * into showLoading, hideLoading and onContactUsResponse. On success the server's message is shown
 * in a dialog whose button leaves the screen.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galviza.android.R;

import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.FeedbackPresenter;

import com.google.gson.JsonObject;

import app.view.FeedbackView;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportCenterFragment extends Fragment implements View.OnClickListener, FeedbackView {

    private Activity activity;
    private Dialog progressDialog;
    private SessionPrefs session;
    private RelativeLayout backLayout;
    private TextView titleView;
    private EditText emailField, subjectField, descriptionField;
    private TextView submitView;
    private FeedbackPresenter supportApi;

    /**
     * The loader dialog is created once and then shown again when needed. Nothing happens while
     * the activity is being destroyed or finishing.
     */
    @Override
    public void showLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            }
            else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = SessionPrefs.getInstance(activity);
        supportApi = new FeedbackPresenter(this, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sup_cen, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_sup_cen_tv_submit:
                // Validation runs before the network check, so a bad field shows its toast even
                // when offline.
                if (validateForm()) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // The body is a Gson JsonObject with trimmed values, sent with the
                        // session's bearer token.
                        JsonObject params = new JsonObject();
                        params.addProperty("email", emailField.getText().toString().trim());
                        params.addProperty("subject", subjectField.getText().toString().trim());
                        params.addProperty("description", descriptionField.getText().toString().trim());
                        supportApi.sendFeedback(session.getBearerToken(), params);
                    } else {
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }
                break;

            case R.id.toolbar_back_rl_back:
                activity.onBackPressed();
                break;
        }
    }

    private void bindViews(View view) {
        backLayout = view.findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);

        titleView = view.findViewById(R.id.toolbar_back_tv_title);
        titleView.setText("Support Center");

        emailField = view.findViewById(R.id.frag_sup_cen_et_email);
        subjectField = view.findViewById(R.id.frag_sup_cen_et_sub);
        descriptionField = view.findViewById(R.id.frag_sup_cen_et_desc);

        submitView = view.findViewById(R.id.frag_sup_cen_tv_submit);
        submitView.setOnClickListener(this);
    }

    /**
     * Checks run in order: email present, email format, subject, description. Only the first
     * failure shows a toast. For example, an empty email and empty subject show only "Please enter
     * email". The method returns true only when every check passes.
     */
    private boolean validateForm() {
        if (emailField.getText().toString().trim().equals("")) {
            Toast.makeText(activity, "Please enter email", Toast.LENGTH_SHORT).show();
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            Toast.makeText(activity, "Please enter valid email id", Toast.LENGTH_SHORT).show();
        }
        else if (subjectField.getText().toString().trim().equals("")) {
            Toast.makeText(activity, "Please enter subject", Toast.LENGTH_SHORT).show();
        }
        else if (descriptionField.getText().toString().trim().equals("")) {
            Toast.makeText(activity, "Please enter description", Toast.LENGTH_SHORT).show();
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * 500 shows the server-error dialog, 401 and 406 show nothing, and any other code that is not
     * 200 shows the timeout dialog.
     */
    @Override
    public void onContactUsResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);

        try {
            if (statusCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else if (statusCode == 200) {
                // A 200 body must contain a "message" string. Without it a JSONException is logged
                // and no dialog appears.
                JSONObject responseObject = new JSONObject(response);
                String message = responseObject.getString("message");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Pressing the button leaves the screen through the activity's back
                        // handling, then dismisses the dialog.
                        activity.onBackPressed();
                        dialog.dismiss();
                    }
                }).show();
            } else if (statusCode == 401) {
                // nothing is shown for this code
            }
            else if (statusCode == 406) {
                // nothing is shown for this code
            }
            else {
                DialogHelper.showTimeoutDialog(activity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }
}
