/*
 * One survey question with its id, owning survey id, text, two timestamp strings and a list of
 * Option answers, made Parcelable. writeToParcel writes the five strings and then the option list,
 * and the Parcel constructor reads them back in the same order, so the two methods must change
 * together.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SurveyQuestion implements Parcelable {
    private String       _id;
    private String       survey_id;
    private String       question;
    /**
     * Timestamps are kept as raw strings; no parsing or format check happens here.
     */
    private String       updatedAt;
    private String       createdAt;
    private List<Option> options;

    protected SurveyQuestion(Parcel in) {
        _id = in.readString();
        survey_id = in.readString();
        question = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
        // Relies on Option.CREATOR to rebuild each element. A null options list written by
        // writeTypedList comes back as null, not as an empty list.
        options = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Creator<SurveyQuestion> CREATOR = new Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    public String getCreatedAt() {
        return this.createdAt;
    }

    public List<Option> getOptions() {
        return this.options;
    }

    public String getQuestion() {
        return this.question;
    }

    public String getSurvey_id() {
        return this.survey_id;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public String get_id() {
        return this._id;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(survey_id);
        dest.writeString(question);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeTypedList(options);
    }
}
