/*
 * Wraps one survey header together with its question list and makes the pair Parcelable, so it can
 * travel in a Bundle or Intent.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Survey implements Parcelable {
    private SurveyData survey;
    private List<SurveyQuestion> surveyQuestions;

    /**
     * Must read in exactly the order writeToParcel writes: the header first, then the typed
     * question list.
     */
    protected Survey(Parcel in) {
        survey = in.readParcelable(SurveyData.class.getClassLoader());
        surveyQuestions = in.createTypedArrayList(SurveyQuestion.CREATOR);
    }

    public static final Creator<Survey> CREATOR = new Creator<Survey>() {
        @Override
        public Survey createFromParcel(Parcel in) {
            return new Survey(in);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };

    public SurveyData getSurvey() {
        return survey;
    }

    public List<SurveyQuestion> getSurveyQuestions() {
        return surveyQuestions;
    }

    public void setSurvey(SurveyData survey) {
        this.survey = survey;
    }

    public void setSurveyQuestions(List<SurveyQuestion> surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null question list is written as a marker and read back as null by createTypedArrayList,
     * so null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(survey, flags);
        dest.writeTypedList(surveyQuestions);
    }
}
