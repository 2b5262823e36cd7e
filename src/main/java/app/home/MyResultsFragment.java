/*
 * Shows the user's posted presidential and governor results. When the network is available,
 * onCreateView asks the ItemRequest presenter for both kinds of result. On a 200, each reply's
 * body is parsed as a JSON array, and Gson maps every element into a MyResult in that reply's own
 * list. A new PostedResponseFragment then replaces the child container. A 500 shows the
 * server-error dialog and any other non-200 code shows the timeout dialog; the incidents callback
 * only logs.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.ItemRequest;

import com.galviza.android.R;
import com.galviza.android.model.MyResult;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.listener.ItemListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResultsFragment extends Fragment
        implements View.OnClickListener, ItemListener {

    /**
     * Filled only by onMyPresidentialResult, kept apart from governorResults, which
     * onMyGovernorResult fills.
     */
    private List<MyResult> presidentialResults = new ArrayList<>();
    /**
     * Never reassigned, only cleared and refilled, so lists already obtained through the getters
     * stay current.
     */
    private List<MyResult> governorResults = new ArrayList<>();

    private Activity activity;
    private SessionPrefs session;

    private ItemRequest presenter;

    private TextView titleView;
    private RelativeLayout backButton;

    private Dialog progressDialog;

    @Override
    public void onMyGovernorResult(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        switch (responseCode) {
            case 200:
                try {
                    // A 200 body must be a top-level JSON array. Anything else throws
                    // JSONException, which is only printed, leaving the previous list and child in
                    // place.
                    JSONArray responseArray = new JSONArray(responseBody);
                    // Cleared only after the body has parsed. A failure partway through the loop
                    // leaves just the elements read so far.
                    governorResults.clear();

                    // Gson fills MyResult fields by matching JSON keys to field names; a key with
                    // no matching field is skipped.
                    Gson jsonMapper = new Gson();
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        // Each element is re-serialized to a string and handed to Gson to
                        // become a MyResult.
                        MyResult myResult = jsonMapper.fromJson(jsonObject.toString(), MyResult.class);
                        governorResults.add(myResult);
                    }
                    // Both result callbacks replace the same container. When both replies succeed,
                    // the one delivered last decides which fragment stays on screen.
                    PostedResponseFragment postedResponseFragment = new PostedResponseFragment();
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frag_my_res_fl_container, postedResponseFragment);
                    fragmentTransaction.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 500:
                DialogHelper.showServerErrorDialog(activity);
                break;
            // Unlike in MyIncidentsFragment, 401 and 406 also land here and show the timeout
            // dialog.
            default:
                DialogHelper.showTimeoutDialog(activity);
                break;
        }
    }

    /**
     * Returns the live list, which each successful load refills.
     */
    public List<MyResult> getGovernorResults() {
        return governorResults;
    }

    public List<MyResult> getPresidentialResults() {
        return presidentialResults;
    }

    @Override
    public void showProgress() {
        // The loader is created lazily and reused; this is skipped while the activity is finishing
        // or destroyed.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog was ever created or the dialog is already hidden.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMyPresidentialResult(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        // Same handling as onMyGovernorResult, but it fills presidentialResults.
        switch (responseCode) {
            case 200:
                try {
                    JSONArray responseArray = new JSONArray(responseBody);
                    presidentialResults.clear();

                    Gson jsonMapper = new Gson();
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        MyResult myResult = jsonMapper.fromJson(jsonObject.toString(), MyResult.class);
                        presidentialResults.add(myResult);
                    }
                    PostedResponseFragment postedResponseFragment = new PostedResponseFragment();
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frag_my_res_fl_container, postedResponseFragment);
                    fragmentTransaction.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 500:
                DialogHelper.showServerErrorDialog(activity);
                break;
            default:
                DialogHelper.showTimeoutDialog(activity);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back_rl_back) {
            activity.onBackPressed();
        }
    }

    // Sets up the session and the request presenter.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = SessionPrefs.getInstance(activity);
        presenter = new ItemRequest(this, activity);
    }

    @Override
    public void onMyIncidentsResult(int responseCode, String responseBody) {
        // This screen never requests incidents, so any such reply is only logged.
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_res, container, false);
        titleView = (TextView) view.findViewById(R.id.toolbar_back_tv_title);
        backButton = (RelativeLayout) view.findViewById(R.id.toolbar_back_rl_back);
        titleView.setText("My Results");
        backButton.setOnClickListener(this);
        // Only the two result requests are sent, each time the view is created. Without a network
        // nothing is fetched and the no-internet dialog appears instead.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.fetchMyPresidentialResult(session.getBearerToken());
            presenter.fetchMyGovernorResult(session.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }

        return view;
    }
}
