/*
 * Holds one answer option with its text, id and an isCorrect marker, and is Parcelable so options
 * can be passed between Android components. The constructor reads the three strings in exactly the
 * order writeToParcel writes them.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Option implements Parcelable {
    /**
     * isCorrect is a String, not a boolean, so callers must compare its text. Null and any other
     * value pass through unchanged.
     */
    private String isCorrect;
    private String option;
    private String _id;

    /**
     * The only constructor takes a Parcel, so other instances come from CREATOR.
     */
    protected Option(Parcel in) {
        isCorrect = in.readString();
        option = in.readString();
        _id = in.readString();
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    public String getIsCorrect() {
        return isCorrect;
    }

    public String getOption() {
        return option;
    }

    public String get_id() {
        return _id;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setOption(String option) {
        this.option = option;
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
        dest.writeString(isCorrect);
        dest.writeString(option);
        dest.writeString(_id);
    }
}
