/*
 * Shows the incidents the signed-in user has posted. When the network is available, onCreateView
 * asks the ItemRequest presenter for the user's incidents, presidential results and governor
 * results, using the session's bearer token. The presenter is built with this fragment as its
 * listener, and its replies arrive through the ItemListener callbacks and the progress methods.
 * Only the incidents reply is used: onMyIncidentsResult parses its "docs" array into the shared
 * incidents list, then swaps a PostedIncidentFragment into the container. The two result callbacks
 * only log.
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
import com.galviza.android.model.Incident;

import java.util.ArrayList;
import java.util.List;

import app.listener.ItemListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIncidentsFragment extends Fragment
        implements View.OnClickListener, ItemListener {

    /**
     * Never reassigned, only cleared and refilled, so a reference a caller took earlier stays
     * current.
     */
    private List<Incident> incidents = new ArrayList<>();

    private Activity activity;
    private SessionPrefs session;

    private ItemRequest presenter;

    private TextView titleView;
    private RelativeLayout backButton;

    private Dialog progressDialog;

    /**
     * Only logs the reply; nothing from it reaches this screen.
     */
    @Override
    public void onMyGovernorResult(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

    }

    /**
     * Returns the live list that onMyIncidentsResult refills.
     */
    public List<Incident> getIncidents() {
        return incidents;
    }

    @Override
    public void showProgress() {
        // The loader dialog is created on first use and reused afterwards. Nothing happens once
        // the activity is finishing or destroyed, because a dialog cannot be shown on a window
        // that is going away.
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

        if (!activity.isDestroyed() && !activity.isFinishing()) {
            // Dismisses only when the dialog exists and is showing, so calling this before
            // showProgress, or twice, does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMyPresidentialResult(int responseCode, String responseBody) {
        // Like the governor reply, this is only logged.
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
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
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        try {
            switch (responseCode) {
                case 200:
                    // A 200 body must be an object with a "docs" array. If it is not,
                    // JSONException is thrown before the clear below, which keeps the previous
                    // list and the existing child.
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray docsArray = jsonObject.getJSONArray("docs");
                    // Emptied first, so a repeated load (view re-created) does not append duplicates.
                    incidents.clear();

                    if (docsArray.length() > 0) {
                        for (int i = 0; i < docsArray.length(); i++) {
                            JSONObject recordObject = docsArray.getJSONObject(i);
                            // The user, name, incident_type, sub_categorie_id and state objects
                            // are required. getJSONObject throws if any of them is missing, which
                            // aborts the whole load, not just this doc, and leaves incidents
                            // holding only the docs parsed so far.
                            JSONObject userObject = recordObject.getJSONObject("user");
                            JSONObject nameObject = userObject.getJSONObject("name");
                            JSONObject typeObject = recordObject.getJSONObject("incident_type");
                            JSONObject subCatObject = recordObject.getJSONObject("sub_categorie_id");
                            JSONObject stateObject = recordObject.getJSONObject("state");

                            // lga is optional; when it is absent the incident gets an empty LGA
                            // string below.
                            JSONObject lgaObject = null;
                            if (recordObject.has("lga")) {
                                lgaObject = recordObject.getJSONObject("lga");
                            }

                            // Used as the type colour when incident_type has no "hash" field.
                            String colorCode = "#000000";

                            Incident incident = new Incident();
                            incident.setState( stateObject.get("name").toString() );

                            if (lgaObject == null) {
                                incident.setLga("");
                            } else {
                                incident.setLga( lgaObject.get("name").toString() );
                            }

                            incident.set_id(recordObject.get("_id").toString());
                            incident.setShort_description(recordObject.get("short_description").toString());
                            incident.setCreatedAt(recordObject.get("createdAt").toString());
                            incident.setIncident_type_name(typeObject.get("name").toString());
                            incident.setSub_incident_type_name(subCatObject.get("name").toString());
                            incident.setIncident_type_color(typeObject.has("hash") ? typeObject.get("hash").toString() : colorCode);
                            // comments and view must be numbers or numeric strings; anything else
                            // makes getInt throw.
                            incident.setComments( recordObject.getInt("comments") );
                            incident.setView( recordObject.getInt("view") );

                            incident.setAnonymous( recordObject.getBoolean("isAnonymous") );
                            incident.setAnonymous( userObject.get("anonymous").toString() );

                            // The display name is first and last joined by one space, so first "A"
                            // and last "B" give "A B".
                            incident.setUser_name( nameObject.get("first").toString() + " " + nameObject.get("last").toString() );

                            // Both arrays must exist, even if empty. Only the first image and the
                            // first video are kept, and an empty string stands for none.
                            JSONArray imagesArray = recordObject.getJSONArray("images");
                            JSONArray videoArray = recordObject.getJSONArray("video");
                            if (imagesArray.length() > 0) {
                                incident.setImage_url(imagesArray.getString(0));
                            } else {
                                incident.setImage_url("");
                            }

                            if ( videoArray.length() > 0) {
                                incident.setVideo_url(videoArray.getString(0));
                            } else {
                                incident.setVideo_url("");
                            }
                            incidents.add( incident );
                        }
                    }
                    // Placed only after every doc has been added to incidents; with none it shows its no-data text.
                    PostedIncidentFragment postedIncidentFragment = new PostedIncidentFragment();
                     /*Initialize FragmentTransaction*/
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    // Replacing on each success keeps a single child, even when the reply arrives
                    // more than once.
                    fragmentTransaction.replace(R.id.frag_my_inc_fl_container, postedIncidentFragment);
                    fragmentTransaction.commit();

                    break;
                // 401 and 406 end silently, with no dialog and no change to the list.
                case 401:
                case 406:
                    break;
                case 500:
                    DialogHelper.showServerErrorDialog(activity);
                    break;
                // Any other code, such as 404, shows the timeout dialog.
                default:
                    DialogHelper.showTimeoutDialog(activity);
                    break;
            }
        } catch (JSONException e) {
            // Parse failures are only logged; the user sees no dialog.
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_inc, container, false);
        titleView = view.findViewById(R.id.toolbar_back_tv_title);
        backButton = view.findViewById(R.id.toolbar_back_rl_back);
        titleView.setText("My Incidents");
        backButton.setOnClickListener(this);

        // All three requests go out each time the view is created, for example when the fragment
        // returns from the back stack. Without a network nothing is fetched and the no-internet
        // dialog appears.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.fetchMyIncidents(session.getBearerToken());
            presenter.fetchMyPresidentialResult(session.getBearerToken());
            presenter.fetchMyGovernorResult(session.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }

        return view;
    }
}
