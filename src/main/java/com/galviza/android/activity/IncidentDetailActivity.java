/*
 * Shows one incident and its comments. onCreate reads the incidentId and subIncidentTypeName
 * extras and asks the presenter for the incident. Its callback, showIncident, fills the header and
 * then requests the first page of comments. The presenter answers through the ElectionView
 * callbacks: showComments appends pages of ten and moves currentPage forward, and
 * showCommentResult puts a just-posted comment at the top. currentPage and loadingMore control the
 * more-comments link, commentText carries posted text from onClick to its result, and mediaType
 * decides which viewer a tap on the media area opens. Each request is made only while NetworkUtils
 * reports a network; otherwise a no-internet dialog is shown.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CommentAdapter;
import app.election.AppStorage;
import app.election.DividerItemDecoration;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.presenter.ElectionPresenter;
import app.view.ElectionView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;
import com.galviza.android.R;
import com.galviza.android.model.Comment;
import com.galviza.android.model.IncidentDetail;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the details of an incident together with its comments.
 */
public class IncidentDetailActivity extends AppCompatActivity implements View.OnClickListener, ElectionView {
    private Activity activity;
    private SessionPrefs sessionManager;
    private ElectionPresenter presenter;
    private TextView titleText;
    private RelativeLayout backLayout;

    private ProgressBar commentProgressBar;
    private TextView commentCountText;
    private TextView commentCountTwoText;
    private TextView moreCommentsText;
    private EditText commentEditText;
    private TextView sendText;

    private ImageView incidentTypeImage;
    private TextView viewCountText;

    private RelativeLayout mediaLayout;
    private ImageView playImage;
    private ImageView mediaImage;
    private TextView addressText;
    private TextView userNameText;
    private TextView incidentTypeNameText;
    private TextView descriptionText;

    private RecyclerView commentsRecyclerView;
    private LinearLayoutManager layoutManager;
    private CommentAdapter commentAdapter;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout.LayoutParams imageLayoutParams;


    /**
     * Keeps the submitted text so showCommentResult can show it after the input field has been
     * cleared.
     */
    private String commentText = "";

    // dialog
    private Dialog progressDialog;
    private String incidentId;
    private IncidentDetail incidentDetail;
    /**
     * 0 means no media. Video is checked after images in showIncident, so an incident with
     * both ends up as video.
     */
    private int mediaType = 0;
    /**
     * The next comment page to request, starting at 1; showComments advances it only while the
     * server reports more pages.
     */
    private int currentPage = 1;
    /**
     * One list shared by every CommentAdapter built here: fetched pages are appended at the end
     * and posted comments are put at the front.
     */
    private LinkedList<Comment> comments;
    /**
     * Counts comments posted from this screen since it loaded, so the shown totals include them
     * without a reload.
     */
    private int addedCommentCount = 0;
    /**
     * True while a page request is pending or after the last page has arrived; while true, taps on
     * the more-comments link are ignored.
     */
    private boolean loadingMore = false;
    /**
     * Comes from the launching intent and is shown after the incident type name in the header.
     */
    private String subIncidentTypeName;

    /**
     * Must run before any presenter callback, since the callbacks write into these views and into
     * comments.
     */
    private void initViews() {
        comments = new LinkedList<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPx = displayMetrics.widthPixels;
        // media area uses a 16:9 ratio of the screen width
        int heightPx = widthPx * 9 / 16;
        // Example: a screen 1080 pixels wide gives 1080 * 9 / 16 = 607 pixels high, as integer
        // division drops the .5. The same params size the app bar and the Picasso resize in
        // showIncident.
        imageLayoutParams = new CoordinatorLayout.LayoutParams(widthPx, heightPx);

        titleText = (TextView) findViewById(R.id.toolbar_transparent_tv_title);
        backLayout = (RelativeLayout) findViewById(R.id.toolbar_transparent_rl_back);
        backLayout.setOnClickListener(this);
        titleText.setText("Incident Detail");

        commentProgressBar = (ProgressBar) findViewById(R.id.act_incident_detail_pb_comm);
        moreCommentsText = (TextView) findViewById(R.id.act_incident_detail_tv_more_comm);
        commentEditText = (EditText) findViewById(R.id.act_item_detail_et_comment);
        sendText = (TextView) findViewById(R.id.act_item_detail_tv_send);

        incidentTypeImage = (ImageView) findViewById(R.id.act_item_detail_im_inci_type);
        viewCountText = (TextView) findViewById(R.id.act_item_detail_tv_view_count);
        commentCountText = (TextView) findViewById(R.id.act_item_detail_tv_comm_count);
        commentCountTwoText = (TextView) findViewById(R.id.act_item_detail_tv_comm_count_two);

        mediaLayout = (RelativeLayout) findViewById(R.id.act_incident_detail_rl_media);
        playImage = (ImageView) findViewById(R.id.act_incident_detail_im_play);
        mediaImage = (ImageView) findViewById(R.id.act_incident_detail_im);

        addressText = (TextView) findViewById(R.id.act_item_detail_tv_address);
        userNameText = (TextView) findViewById(R.id.act_item_detail_tv_user_name);
        incidentTypeNameText = (TextView) findViewById(R.id.act_item_detail_tv_inci_type_name);
        descriptionText = (TextView) findViewById(R.id.act_item_detail_tv_desc);

        mediaLayout.setOnClickListener(this);
        sendText.setOnClickListener(this);

        appBarLayout = (AppBarLayout) findViewById(R.id.act_incident_detail_app_bar);
        appBarLayout.setLayoutParams(imageLayoutParams);

        commentsRecyclerView = (RecyclerView) findViewById(R.id.act_incident_detail_rv);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        commentsRecyclerView.setLayoutManager(layoutManager);
        // The list does not dispatch nested scroll events to its parent.
        commentsRecyclerView.setNestedScrollingEnabled(false);
        commentsRecyclerView.addItemDecoration(new DividerItemDecoration(IncidentDetailActivity.this));
        moreCommentsText.setOnClickListener(this);
    }

    /**
     * Handles one page returned by loadComments. Parsed comments are appended to comments and a
     * new adapter is set over the whole list. An empty docs array leaves the current adapter in
     * place.
     */
    @Override
    public void showComments(int responseCode, String response) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + response);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject data = new JSONObject(response);

                // Example: with pages 3, the first two responses raise currentPage to 2 and then 3
                // and clear loadingMore, and the third hides the link and leaves loadingMore true.
                // If pages is below currentPage, as with 0 pages, neither branch runs and the link
                // and flag keep their state.
                if (currentPage == data.getInt("pages")) {
                    moreCommentsText.setVisibility(View.GONE);
                    loadingMore = true;
                } else if (currentPage < data.getInt("pages")) {
                    moreCommentsText.setVisibility(View.VISIBLE);
                    currentPage++;
                    loadingMore = false;
                }

                JSONArray commentsArray = data.getJSONArray("docs");

                if (commentsArray.length() > 0) {
                    for (int j = 0; j < commentsArray.length(); j++) {
                        JSONObject commentObject = commentsArray.getJSONObject(j);
                        // Each doc must hold user.name.first and last, createdAt and text. A
                        // missing key throws JSONException, which abandons the rest of the page;
                        // comments parsed before it stay in the list, but no new adapter is set.
                        JSONObject nameObject = commentObject.getJSONObject("user").getJSONObject("name");

                        Comment comment = new Comment();
                        comment.setName(nameObject.get("first").toString() + " " + nameObject.get("last").toString());
                        comment.setDate(commentObject.get("createdAt").toString());
                        comment.setText(commentObject.get("text").toString());
                        comments.add(comment);
                    }

                    commentAdapter = new CommentAdapter(comments, R.layout.rowitem_comment, activity);
                    commentsRecyclerView.setAdapter(commentAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            // authorization errors are not handled here
        }
        else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            DialogHelper.showServerErrorDialog(activity);
        }
        else {
            DialogHelper.showServerErrorDialog(activity);
        }
    }

    /**
     * Runs after postComment. On success the response body is not read: the comment is rebuilt
     * locally from the session's first and last name, the current time and commentText, then put
     * first in the list and shown through a new adapter.
     */
    @Override
    public void showCommentResult(int responseCode, String response) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + response);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            Comment comment = new Comment();
            comment.setName(sessionManager.getFirstName() + " " + sessionManager.getLastName());
            Calendar cal = Calendar.getInstance();
            // Formats the time in the device's default locale and time zone, as month
            // abbreviation, day, year and 12-hour time with an AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            comment.setDate(sdf.format(cal.getTime()));
            comment.setText(commentText);
            comments.addFirst(comment);

            commentAdapter = new CommentAdapter(comments, R.layout.rowitem_comment, activity);
            commentsRecyclerView.setAdapter(commentAdapter);

            // Example: a loaded count of 12 plus two posts here shows 14. The count is shown only
            // once showIncident has set incidentDetail.
            addedCommentCount++;
            if (incidentDetail == null) return;

            try {
                // Any exception from formatCount falls back to the plain number, so a count is
                // always written.
                commentCountText.setText(AppStorage.formatCount(incidentDetail.getComments() + addedCommentCount));
            } catch (Exception e) {
                commentCountText.setText(String.valueOf(incidentDetail.getComments() + addedCommentCount));
            }

            try {
                commentCountTwoText.setText(AppStorage.formatCount(incidentDetail.getComments() + addedCommentCount));
            } catch (Exception e) {
                commentCountTwoText.setText(String.valueOf(incidentDetail.getComments() + addedCommentCount));
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            // authorization errors are not handled here
        }
        else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            DialogHelper.showServerErrorDialog(activity);
        }
        else {
            DialogHelper.showServerErrorDialog(activity);
        }
    }

    /**
     * The lifecycle check stops a late callback from touching the views of a finishing or
     * destroyed screen. The link is hidden during the load, and showComments shows it again only
     * while more pages remain.
     */
    @Override
    public void showCommentsLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            commentProgressBar.setVisibility(View.VISIBLE);
            moreCommentsText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the progress bar is hidden here; the more-comments link's visibility is left to
     * showComments.
     */
    @Override
    public void hideCommentsLoading() {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            commentProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the incident, fills the header, and only then requests comment page currentPage, so
     * comments are never loaded unless the incident loaded. lga, ward and polling_unit may be
     * absent and become empty strings; every other key read is required. A JSONException returns
     * before the counts, image and comment request are handled.
     */
    @Override
    public void showIncident(int responseCode, String response) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + response);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject incidentObject = new JSONObject(response);
                JSONObject userObject = incidentObject.getJSONObject("user");
                JSONObject nameObject = userObject.getJSONObject("name");
                JSONObject incidentTypeObject = incidentObject.getJSONObject("incident_type");
                JSONObject stateObject = incidentObject.getJSONObject("state");

                JSONObject lgaObject = null;
                if (incidentObject.has("lga")) {
                    lgaObject = incidentObject.getJSONObject("lga");
                }

                JSONObject wardObject = null;
                if (incidentObject.has("ward")) {
                    wardObject = incidentObject.getJSONObject("ward");
                }

                JSONObject pollingUnitObject = null;
                if (incidentObject.has("polling_unit")) {
                    pollingUnitObject = incidentObject.getJSONObject("polling_unit");
                }

                incidentDetail = new IncidentDetail();
                incidentDetail.set_id(incidentObject.get("_id").toString());
                incidentDetail.setDescription(incidentObject.get("description").toString());
                incidentDetail.setIncident_type_name(incidentTypeObject.get("name").toString());
                // A missing hash falls back to black. The string is later passed to
                // Color.parseColor, so it must be in a form that method accepts, such as #RRGGBB.
                incidentDetail.setIncident_type_color(incidentTypeObject.has("hash") ? incidentTypeObject.get("hash").toString() : "#000000");
                incidentDetail.setComments(incidentObject.getInt("comments"));
                incidentDetail.setView(incidentObject.getInt("view"));
                incidentDetail.setAnonymous(incidentObject.getBoolean("isAnonymous"));
                incidentDetail.setAnonymous(userObject.get("anonymous").toString());
                incidentDetail.setUser_name(nameObject.get("first").toString() + " " + nameObject.get("last").toString());
                incidentDetail.setState(stateObject.get("name").toString());

                if (lgaObject == null) {
                    incidentDetail.setLga("");
                }
                else {
                    incidentDetail.setLga(lgaObject.get("name").toString());
                }

                if (wardObject == null) {
                    incidentDetail.setWard("");
                }
                else {
                    incidentDetail.setWard(wardObject.get("name").toString());
                }

                if (pollingUnitObject == null) {
                    incidentDetail.setPolling_unit("");
                }
                else {
                    incidentDetail.setPolling_unit(pollingUnitObject.get("name").toString());
                }

                // Both arrays are required but may be empty; only the first image and the first
                // video are kept.
                JSONArray imageArray = incidentObject.getJSONArray("images");
                JSONArray videoArray = incidentObject.getJSONArray("video");

                if (imageArray.length() > 0) {
                    incidentDetail.setImage_url(imageArray.getString(0));
                    mediaType = AppStorage.MEDIA_TYPE_IMAGE;
                }
                else {
                    incidentDetail.setImage_url("");
                }

                if (videoArray.length() > 0) {
                    incidentDetail.setVideo_url(videoArray.getString(0));
                    mediaType = AppStorage.MEDIA_TYPE_VIDEO;
                }
                else {
                    incidentDetail.setVideo_url("");
                }

                // The address runs from the most specific place to the widest and skips empty
                // parts. Example: with no polling unit or ward, lga "A" and state "B", the result
                // is "A, B".
                List<String> addressList = new ArrayList<>();

                if (!incidentDetail.getPolling_unit().equals("")) {
                    addressList.add(incidentDetail.getPolling_unit());
                }

                if (!incidentDetail.getWard().equals("")) {
                    addressList.add(incidentDetail.getWard());
                }

                if (!incidentDetail.getLga().equals("")) {
                    addressList.add(incidentDetail.getLga());
                }

                if (!incidentDetail.getState().equals("")) {
                    addressList.add(incidentDetail.getState());
                }

                String address = TextUtils.join(", ", addressList);

                addressText.setText(address);

                // An anonymous incident shows the user's anonymous value in place of the real
                // name.
                if (incidentDetail.isAnonymous()) {
                    userNameText.setText("by " + incidentDetail.getAnonymous());
                }
                else {
                    userNameText.setText("by " + incidentDetail.getUser_name());
                }

                incidentTypeNameText.setText(incidentDetail.getIncident_type_name() + " - " + subIncidentTypeName);
                descriptionText.setText(incidentDetail.getDescription());
            } catch (JSONException e) {
                Log.e("JsonException", e.getMessage());
                e.printStackTrace();
                return;
            }

            try {
                viewCountText.setText(AppStorage.formatCount(incidentDetail.getView()));
            } catch (Exception e) {
                viewCountText.setText(String.valueOf(incidentDetail.getView()));
            }

            try {
                commentCountText.setText(AppStorage.formatCount(incidentDetail.getComments()));
            } catch (Exception e) {
                commentCountText.setText(String.valueOf(incidentDetail.getComments()));
            }

            try {
                commentCountTwoText.setText(AppStorage.formatCount(incidentDetail.getComments()));
            } catch (Exception e) {
                commentCountTwoText.setText(String.valueOf(incidentDetail.getComments()));
            }

            // An empty image URL loads the bundled placeholder instead, as happens for a
            // video-only incident. Either way the image is center-cropped to the 16:9 box, and
            // onlyScaleDown means a smaller image is not enlarged.
            if (incidentDetail.getImage_url().equals("")) {
                Picasso.get()
                        .load(R.drawable.image_placeholder)
                        .resize(imageLayoutParams.width, imageLayoutParams.height)
                        .centerCrop()
                        .onlyScaleDown()
                        .into(mediaImage);
            }
            else {
                Picasso.get()
                        .load(incidentDetail.getImage_url())
                        .resize(imageLayoutParams.width, imageLayoutParams.height)
                        .centerCrop()
                        .onlyScaleDown()
                        .placeholder(R.drawable.image_placeholder)
                        .into(mediaImage);
            }

            // The play icon is only ever made visible, here, so it appears whenever a video
            // exists, even over an image thumbnail.
            if (mediaType == AppStorage.MEDIA_TYPE_VIDEO) {
                playImage.setVisibility(View.VISIBLE);
            }

            // The cast requires the type icon's background to be a GradientDrawable. Its stroke
            // width comes from the margin_3 dimension and its colour from the type's hash.
            GradientDrawable gradientDrawable = (GradientDrawable) incidentTypeImage.getBackground();
            gradientDrawable.setStroke((int) activity.getResources().getDimension(R.dimen.margin_3),
                    Color.parseColor(incidentDetail.getIncident_type_color()));

            if (NetworkUtils.isNetworkAvailable(activity)) {
                // Requests the first page, ten comments per page; later pages come only from taps
                // on the more-comments link.
                presenter.loadComments(sessionManager.getBearerToken(), incidentId, currentPage, 10);
            }
            else {
                DialogHelper.showNoInternetDialog(activity);
            }
        }
        else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {

        }
        else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            DialogHelper.showServerErrorDialog(activity);
        }
        else {
            DialogHelper.showServerErrorDialog(activity);
        }
    }

    /**
     * The loader dialog is created once and reused, so repeated calls show a single dialog and
     * never stack new ones.
     */
    @Override
    public void showLoading()
    {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoaderDialog(activity, false);
                progressDialog.show();
            }
            else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void hideLoading()
    {
        // Dismisses only a dialog that exists and is showing, so a call before any showLoading is
        // harmless.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_transparent_rl_back:
                finish();
                break;

            case R.id.act_incident_detail_tv_more_comm:
                if (!loadingMore) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Set before the request so a second tap can't fire a duplicate.
                        // showComments clears it only while more pages remain.
                        loadingMore = true;
                        presenter.loadComments(sessionManager.getBearerToken(), incidentId, currentPage, 10);
                    }
                    else {
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }
                break;

            // Blank or whitespace-only input, or a missing incidentId, is ignored. The trimmed
            // text is what gets posted and later shown. The field is cleared straight away, and
            // the list changes only when showCommentResult reports success.
            case R.id.act_item_detail_tv_send:
                if (!commentEditText.getText().toString().trim().equals("")
                    && incidentId != null) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        commentText = commentEditText.getText().toString().trim();
                        presenter.postComment(sessionManager.getBearerToken(), incidentId, commentText);
                        commentEditText.setText("");
                        AppStorage.hideKeyboard(activity);
                    }
                    else {
                        DialogHelper.showNoInternetDialog(activity);
                    }
                }
                break;

            // While mediaType is still 0 (no media), a tap does nothing; each branch also requires
            // incidentDetail to be set.
            case R.id.act_incident_detail_rl_media:
                // 2 = video, 1 = image
                if (mediaType == AppStorage.MEDIA_TYPE_VIDEO) {
                    if (incidentDetail != null) {
                        String videoUrl = incidentDetail.getVideo_url().trim();
                        Intent i = new Intent(activity, VideoViewActivity.class)
                                .putExtra("VideoUrl", videoUrl);
                        startActivity(i);
                    }
                }
                else if (mediaType == AppStorage.MEDIA_TYPE_IMAGE) {
                    if (incidentDetail != null) {
                        Intent i = new Intent(activity, ViewImageActivity.class)
                                .putExtra("ImageUrl", incidentDetail.getImage_url());
                        startActivity(i);
                    }
                }
                break;
        }
    }

    /**
     * The presenter and views are created before the extras are read and the first request is
     * made, because showIncident writes to both. Both extras are required: a missing bundle or key
     * leads to a NullPointerException here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_incident_detail);

        activity = this;
        sessionManager = SessionPrefs.getInstance(this);
        presenter = new ElectionPresenter(this, activity);
        initViews();

        Bundle b = getIntent().getExtras();
        incidentId = b.get("incidentId").toString();
        subIncidentTypeName = b.get("subIncidentTypeName").toString();

        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.loadIncident(sessionManager.getBearerToken(), incidentId);
        }
        else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }
}
