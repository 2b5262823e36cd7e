/*
 * Shows a list of resource centers fetched for the signed-in user. onCreate reads the bearer token
 * from SessionPrefs and, when the network is available, asks FileDownloadRequest to fetch the
 * list. That request object calls back into showProgress, hideProgress and onResourceCentersResult
 * because the activity is passed to it as its view. For a 200 body the code takes the "data"
 * array, maps each element to a ResourceCenter with Gson and attaches a new adapter to the
 * RecyclerView. Permission results are forwarded to the PermissionManager singleton.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.android.R;
import com.galviza.android.model.ResourceCenter;

import app.adapter.ResourceCenterAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.election.DialogHelper;
import app.election.DividerItemDecoration;
import app.election.NetworkUtils;
import app.election.SessionPrefs;

import app.view.DownloadView;

import app.util.PermissionManager;

import app.presenter.FileDownloadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCenterActivity extends AppCompatActivity implements DownloadView, View.OnClickListener {
    private Activity activity;
    private SessionPrefs session;
    private FileDownloadRequest presenter;
    private RecyclerView recyclerView;
    private TextView titleText;
    private RelativeLayout backLayout;
    /**
     * Created lazily in showProgress and reused for later requests.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_res_cen);
        activity = this;

        session = SessionPrefs.getInstance(this);
        presenter = new FileDownloadRequest(this, activity);
        // Views are bound before the fetch is started, so recyclerView is already set when the
        // result is applied.
        initViews();

        //check internet connection--yes--fetch resources
        //                            no--show no_internet_dialog
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Without a network nothing is requested, so the list stays empty and this screen
            // makes no later attempt.
            presenter.fetchResourceCenters(session.getBearerToken());
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    /**
     * The request code is not forwarded; PermissionManager receives only the permission names and
     * their grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // call PermissionManager to handle the permission request result
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    private void initViews() {
        backLayout = findViewById(R.id.toolbar_back_rl_back);
        backLayout.setOnClickListener(this);

        titleText = findViewById(R.id.toolbar_back_tv_title);
        titleText.setText("Resource Center");

        recyclerView = findViewById(R.id.act_res_cen_rv);
        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity));
    }

    @Override
    public void onDownloadResult(boolean isSuccess, int responseCode) {

    }

    @Override
    public void showProgress() {
        // Showing a dialog on a destroyed or finishing activity fails, so a late callback after
        // the user has left is ignored.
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
        // The null check covers a hideProgress that arrives before any showProgress has created
        // the dialog.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onResourceCentersResult(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (responseCode == 200) {

                // getJSONArray throws JSONException if "data" is missing or is not an array; the
                // catch below logs it and leaves the list unchanged.
                JSONArray resourceArray = new JSONObject(responseBody).getJSONArray("data");
                // An empty array sets no adapter, so the screen shows no rows and no message.
                if (resourceArray.length() > 0) {
                    Gson jsonMapper = new Gson();
                    List<ResourceCenter> resourceList = new ArrayList<>();
                    for (int i = 0; i < resourceArray.length(); i++) {
                        // Each element is turned back into a string so Gson can map it. For
                        // example, a three-element array gives three ResourceCenter items in the
                        // server's order.
                        ResourceCenter resource = jsonMapper.fromJson(resourceArray.getJSONObject(i).toString(), ResourceCenter.class);
                        resourceList.add(resource);
                    }

                    // A new adapter replaces any earlier one, so the list always reflects only the
                    // latest reply.
                    ResourceCenterAdapter resourceAdapter = new ResourceCenterAdapter(resourceList, R.layout.rt_res_cen, activity);
                    recyclerView.setAdapter(resourceAdapter);
                }
            } else if (responseCode == 400) {
                // The 400 message reuses the login wording even though this is a list fetch.
                Toast.makeText(activity, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            } else if (responseCode == 406) {
                // nothing is shown for this code
            } else if (responseCode == 500) {
                DialogHelper.showServerErrorDialog(activity);
            } else {
                // Every code not matched above, such as 401 or 404, is shown as a timeout.
                DialogHelper.showTimeoutDialog(activity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_rl_back:
                finish();
                break;
        }
    }
}
