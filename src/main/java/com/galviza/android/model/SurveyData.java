/*
 * Survey header with an id, a title and a submitted flag. It is made Parcelable by writing the
 * three fields in a fixed order and reading them back in that same order.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class SurveyData implements Parcelable {
    private String  _id;
    private String  title;
    /**
     * Starts as false; the Parcel constructor overwrites it with the stored byte.
     */
    private boolean isSubmitted = false;

    protected SurveyData(Parcel in) {
        _id = in.readString();
        title = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isSubmitted = in.readByte() != 0;
    }

    public static final Creator<SurveyData> CREATOR = new Creator<SurveyData>() {
        @Override
        public SurveyData createFromParcel(Parcel in) {
            return new SurveyData(in);
        }

        @Override
        public SurveyData[] newArray(int size) {
            return new SurveyData[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String get_id() {
        return _id;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        this.isSubmitted = submitted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Returns zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeByte((byte) (isSubmitted ? 1 : 0));
    }
}
