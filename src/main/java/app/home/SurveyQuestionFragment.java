/*
 * Shows one survey question with its options and moves the survey forward through the host
 * SurveyActivity. The question, its index and whether it is the last one all come from the
 * arguments Bundle. The last question shows only a submit button and the others only a next
 * button. Both buttons need a selected option in the OptionAdapter before calling
 * saveAnswerAndNext or submitAnswer on the activity, which must be a SurveyActivity because it is
 * cast without a check.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OptionAdapter;

import com.galviza.android.R;
import com.galviza.android.activity.SurveyActivity;
import com.galviza.android.model.SurveyQuestion;

public class SurveyQuestionFragment extends Fragment {

    private View rootView;

    private RecyclerView optionsRv;
    private OptionAdapter optionsAdapter;

    private TextView questionText;

    private Button nextButton, submitButton;

    private int position = 0;
    private int questionIndex = 0;
    /**
     * Decides which of the two buttons is visible; it stays false when no arguments were supplied.
     */
    private boolean isLastQuestion = false;
    private SurveyQuestion question;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_ques, container, false);

        optionsRv = rootView.findViewById(R.id.frag_ques_rv_options);
        questionText = rootView.findViewById(R.id.frag_ques_tv_question);
        nextButton = rootView.findViewById(R.id.frag_ques_tv_next);
        submitButton = rootView.findViewById(R.id.frag_ques_tv_submit);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // "Position" is stored as a String and parsed here, so a missing or non-numeric value
            // throws NumberFormatException.
            position = Integer.parseInt(bundle.getString("Position"));
            questionIndex = bundle.getInt("questionIndex");
            question = bundle.getParcelable("SurveyQuestion");
            // Whenever a Bundle is present, the question must be in it too; a missing parcelable
            // makes getQuestion throw.
            questionText.setText("" + question.getQuestion());
            isLastQuestion = bundle.getBoolean("isLastQuestion");

            optionsAdapter = new OptionAdapter(getActivity(), question.getOptions());
            optionsRv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            optionsRv.setItemAnimator(new DefaultItemAnimator());
            optionsRv.setAdapter(optionsAdapter);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without arguments the adapter is null and the button only shows the toast; an
                // empty selectedOptionId is handled the same way.
                if (optionsAdapter == null || optionsAdapter.selectedOptionId.equalsIgnoreCase(""))
                    Toast.makeText(getActivity(), "Please select an option", Toast.LENGTH_SHORT).show();
                else
                    //next question
                    ((SurveyActivity) getActivity()).saveAnswerAndNext(questionIndex, question.get_id(), optionsAdapter.selectedOptionId);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the next button, but submit sends the answer without the question
                // index.
                if (optionsAdapter == null || optionsAdapter.selectedOptionId.equalsIgnoreCase(""))
                    Toast.makeText(getActivity(), "Please select an option", Toast.LENGTH_SHORT).show();
                else
                    ((SurveyActivity) getActivity()).submitAnswer(question.get_id(), optionsAdapter.selectedOptionId);
            }
        });

        // Exactly one of the two buttons is visible at a time.
        if (isLastQuestion) {
            submitButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
        else {
            submitButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
}
