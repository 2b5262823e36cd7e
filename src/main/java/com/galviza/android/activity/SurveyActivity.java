/*
 * Runs one survey whose id and title come from the launch extras. The survey is fetched, each
 * question becomes a page in a ViewPager, and the answers collected from the pages are sent
 * together. saveAnswerAndNext, showPage and submitAnswer are public methods that move between
 * pages and record answers in answersArray, keyed by question text. submitAnswer attaches that
 * array to surveyPayload, which already holds survey_id, and submits it. Back steps to the
 * previous page before leaving the screen.
 */
package com.galviza.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galviza.android.R;
import com.galviza.android.model.Survey;
import com.galviza.android.model.SurveyQuestion;

import app.adapter.SurveyPagerAdapter;
import app.election.DialogHelper;
import app.election.NetworkUtils;
import app.election.SessionPrefs;
import app.home.SurveyQuestionFragment;
import app.presenter.ContactPresenter;

import java.util.ArrayList;
import java.util.List;

import app.view.ContactView;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends AppCompatActivity implements ContactView, View.OnClickListener {

    private TextView questionCounter;
    /**
     * Holds the same object as this and is assigned before onCreate runs, so the presenter built
     * there receives it.
     */
    private Activity activity = this;
    private TextView toolbarTitle;
    private Dialog progressDialog;
    private ViewPager pager;
    private RelativeLayout backLayout;
    /**
     * Starts empty and is replaced with a fresh list when the survey loads. Its size is the total
     * shown in the question counter, so that total is 0 until then.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ContactPresenter presenter;
    private SessionPrefs session;
    /**
     * Stays empty when the activity starts without extras, and in that case no survey is
     * requested.
     */
    private String surveyId = "";
    private String surveyTitle = "";
    /**
     * Receives survey_id in onCreate and answers in submitAnswer.
     */
    private JsonObject surveyPayload = new JsonObject();
    /**
     * Holds at most one entry per question text, matched ignoring case, with later answers
     * replacing earlier ones.
     */
    private JsonArray answersArray = new JsonArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_survey);
        presenter = new ContactPresenter(this, activity);
        session = SessionPrefs.getInstance(activity);
        pager = findViewById(R.id.pager);
        Bundle extras = getIntent().getExtras();
        // The title must be read before initViews, which copies it into the toolbar.
        if (extras != null) {
            surveyId = extras.getString("id");
            surveyTitle = extras.getString("title");
            Log.e("surveyId", surveyId);
            surveyPayload.addProperty("survey_id", surveyId);
            loadSurvey(surveyId);
        }
        initViews();
    }

    /**
     * Load survey from server
     *
     * @param surveyId Survey ID
     */
    private void loadSurvey(String surveyId) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.loadSurvey(session.getBearerToken(), surveyId);
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    /**
     * Set up views
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.toolbar_back_rl_back);

        backLayout.setOnClickListener(this);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_back_tv_title);
        toolbarTitle.setText(surveyTitle);
        questionCounter = (TextView) findViewById(R.id.act_survey_tv_ques_counter);
    }

    /**
     * Receive server response
     *
     * @param code Response code from server
     * @param body Response string from server
     */
    @Override
    public void onSubmitSurveyResponse(int code, String body) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        // Codes are handled as follows: 200 shows the completion dialog; 400 means the survey was
        // already submitted, and that dialog's button closes the screen; 401 and 406 do nothing;
        // 500 shows the server error dialog; any other code shows the timeout dialog.
        if (code == 200) {
            showCompletionDialog();
        } else if (code == 400) {
            new AlertDialog.Builder(activity)
                    .setMessage("You already have submitted this Survey.")
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else if (code == 401) {
        } else if (code == 406) {
        } else if (code == 500) {
            // Server error
            DialogHelper.showServerErrorDialog(activity);
        } else {
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    /**
     * Save question and answer and go to next question
     *
     * @param position position in view pager
     * @param question question
     * @param answer   answer
     */
    public void saveAnswerAndNext(int position, String question, String answer) {
        // options holds the answer text as a single string.
        JsonObject answerObj = new JsonObject();
        answerObj.addProperty("question", question);
        answerObj.addProperty("options", answer);
        int matchingPosition = -1;
        // Works as an update-or-insert by question text. For example, answering Q1, then Q2, then
        // Q1 again leaves two entries, with the newer Q1 answer at index 0.
        for (int i = 0; i < answersArray.size(); i++) {
            if (answersArray.get(i).getAsJsonObject().get("question").getAsString()
                    .equalsIgnoreCase(question)) {
                matchingPosition = i;
                break;
            }
        }
        if (matchingPosition == -1) {
            answersArray.add(answerObj);
        } else {
            answersArray.set(matchingPosition, answerObj);
        }
        // The counter is 1-based and counts the page shown next. From position 0 of 5, the pager
        // moves to page 1 and the text reads 2/5.
        pager.setCurrentItem(position + 1);
        questionCounter.setText((position + 2) + "/" + fragments.size());
    }

    /**
     * Make ViewPager go to a certain position
     *
     * @param position position in view pager
     */
    public void showPage(int position) {
        // Position 2 of 5 shows 3/5 in the counter.
        pager.setCurrentItem(position);
        questionCounter.setText((position + 1) + "/" + fragments.size());
    }

    /**
     * Submit the last question
     *
     * @param question question
     * @param answer   answer
     */
    public void submitAnswer(String question, String answer) {
        // Same update-or-insert as saveAnswerAndNext, followed by sending; the pager is not moved.
        JsonObject answerObj = new JsonObject();
        answerObj.addProperty("question", question);
        answerObj.addProperty("options", answer);
        int matchingPosition = -1;
        for (int i = 0; i < answersArray.size(); i++) {
            if (answersArray.get(i).getAsJsonObject().get("question").getAsString()
                    .equalsIgnoreCase(question)) {
                matchingPosition = i;
                break;
            }
        }
        if (matchingPosition == -1) {
            answersArray.add(answerObj);
        } else {
            answersArray.set(matchingPosition, answerObj);
        }
        // JsonObject.add replaces an existing answers property, so a second call, such as a retry
        // after the no-internet dialog, sends the updated array only once.
        surveyPayload.add("answers", answersArray);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            presenter.submitSurvey(session.getBearerToken(), surveyPayload);
        } else {
            DialogHelper.showNoInternetDialog(activity);
        }
    }

    /**
     * Receive server response
     *
     * @param code Response code from server
     * @param body Response string from server
     */
    @Override
    public void onSurveyResponse(int code, String body) {
        Log.e("Response Code", ">>" + code);
        Log.e("Response Body", ">>" + body);
        if (code == 200) {
            try {
                // Only the data object is mapped into Survey. If the data key is missing, the code
                // ends in the catch block and no pages are built.
                JSONObject jsonObject = new JSONObject(body).getJSONObject("data");
                Gson jsonMapper = new Gson();
                Survey survey = jsonMapper.fromJson(jsonObject.toString(), Survey.class);
                List<SurveyQuestion> surveyQuestions = survey.getSurveyQuestions();
                fragments = new ArrayList<>();
                for (int i = 0; i < surveyQuestions.size(); i++) {
                    Bundle bundle = new Bundle();
                    // Each page gets its index twice: as a string under Position and as an int
                    // under questionIndex. isLastQuestion is true only for the final question, so
                    // with 3 questions only index 2 has it.
                    bundle.putString("Position", String.valueOf(i));
                    bundle.putInt("questionIndex", i);
                    bundle.putBoolean("isLastQuestion", i == surveyQuestions.size() - 1);
                    bundle.putParcelable("SurveyQuestion", surveyQuestions.get(i));
                    fragments.add(Fragment.instantiate(activity,
                            SurveyQuestionFragment.class.getName(), bundle));
                }
                SurveyPagerAdapter adapter = new SurveyPagerAdapter(activity,
                        getSupportFragmentManager(),
                        fragments);
                // An offscreen limit equal to the page count keeps every question fragment alive,
                // so a page keeps its state when the user moves away from it.
                pager.setOffscreenPageLimit(adapter.getCount());
                pager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                pager.setSaveFromParentEnabled(true);
                // The fake drag is begun and not ended here. While it is active, ViewPager
                // consumes touch events, so pages change through setCurrentItem calls rather than
                // by swiping.
                pager.beginFakeDrag();
                // The counter starts on the first question, for example 1/4 for four questions.
                questionCounter.setText("1/" + fragments.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == 401) {
        } else if (code == 406) {
        } else if (code == 500) {
            // Server error
            DialogHelper.showServerErrorDialog(activity);
        } else {
            DialogHelper.showTimeoutDialog(activity);
        }
    }

    /**
     * Show the completion dialog
     */
    public void showCompletionDialog() {
        // The dialog is cancelable, so back closes only the dialog, while the Done text closes
        // both the dialog and the screen.
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_survey_comp);

        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // Full-width layout parameters are applied only when the isTablet resource is false;
        // otherwise the window keeps its default size.
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            window.setAttributes(lp);
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView done = (TextView) dialog.findViewById(R.id.dialog_survey_comp_tv_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Show loading dialog
     */
    @Override
    public void showLoading() {
        // Same lifecycle guard as hideLoading; one dialog is created and reused.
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
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While past the first page, back steps one page back and updates the counter through
        // showPage. On the first page, or before any page exists, back leaves the screen.
        if (fragments.size() > 0 && pager != null && pager.getCurrentItem() != 0) {
            showPage(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back area goes through onBackPressed, so it steps back through pages the
            // same way.
            case R.id.toolbar_back_rl_back:
                onBackPressed();
                break;
        }
    }
}
