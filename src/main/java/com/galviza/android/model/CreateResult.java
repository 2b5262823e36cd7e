/*
 * Holds one election result being put together on the device and carries it between Android
 * components as a Parcelable. It stores names and ids for state, lga, ward and polling unit, party
 * and vote figures, a media path and a note. The Parcel constructor and writeToParcel handle
 * twenty values, three ints and seventeen strings, in the same fixed order. Adding or moving a
 * field therefore means editing both methods at the same position. @Keep keeps the class and
 * member names through code shrinking.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CreateResult implements Parcelable {
    int id;
    String result_id;
    int election_type;
    String state_name;
    String lga_name;
    String ward_name;
    String polling_unit_name;
    String state_id;
    String lga_id;
    String ward_id;
    String polling_unit_id;
    /**
     * parties_data holds all party figures as one string. This class never parses it, so its
     * format is set entirely by the code that fills it.
     */
    String parties_data;
    /**
     * The four vote totals are stored as text, so no arithmetic or range check happens here. A
     * value such as "1200" round-trips unchanged, and so does a non-numeric or empty one.
     */
    String total_party_votes;
    String total_reg_voters;
    String accredited_voters;
    String total_votes;
    String media_path;
    String note;
    int isReady;
    String created_at;


    /**
     * Leaves the ints at 0 and every string null until the setters are called.
     */
    public CreateResult() {
    }

    /**
     * Reads by position in writeToParcel's order: an int, a string, an int, fifteen strings, an
     * int, then a string, which is 1 + 1 + 1 + 15 + 1 + 1 = 20 values. Any mismatch with the
     * writer shifts later values into the wrong fields.
     */
    public CreateResult(Parcel in) {
        id = in.readInt();
        result_id = in.readString();
        election_type = in.readInt();
        state_name = in.readString();
        lga_name = in.readString();
        ward_name = in.readString();
        polling_unit_name = in.readString();
        state_id = in.readString();
        lga_id = in.readString();
        ward_id = in.readString();
        polling_unit_id = in.readString();
        parties_data = in.readString();
        total_party_votes = in.readString();
        total_reg_voters = in.readString();
        accredited_voters = in.readString();
        total_votes = in.readString();
        media_path = in.readString();
        note = in.readString();
        isReady = in.readInt();
        created_at = in.readString();
    }


    /**
     * Rebuilds instances through the Parcel constructor. newArray returns an array of nulls of the
     * given size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CreateResult createFromParcel(Parcel in) {
            return new CreateResult(in);
        }

        @Override
        public CreateResult[] newArray(int size) {
            return new CreateResult[size];
        }
    };

    public String getAccredited_voters() {
        return accredited_voters;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * election_type is an int that this class passes through unchanged; its meaning is set by the
     * callers.
     */
    public int getElection_type() {
        return election_type;
    }

    public int getId() {
        return id;
    }

    /**
     * isReady is read and written with readInt and writeInt, so any int value round-trips, not
     * only 0 and 1.
     */
    public int getIsReady() {
        return isReady;
    }

    public String getLga_id() {
        return lga_id;
    }

    public String getLga_name() {
        return lga_name;
    }

    public String getMedia_path() {
        return media_path;
    }

    public String getNote() {
        return note;
    }

    public String getParties_data() {
        return parties_data;
    }

    public String getPolling_unit_id() {
        return polling_unit_id;
    }

    public String getPolling_unit_name() {
        return polling_unit_name;
    }

    public String getResult_id() {
        return result_id;
    }

    public String getState_id() {
        return state_id;
    }

    public String getState_name() {
        return state_name;
    }

    public String getTotal_party_votes() {
        return total_party_votes;
    }

    public String getTotal_reg_voters() {
        return total_reg_voters;
    }

    public String getTotal_votes() {
        return total_votes;
    }

    public String getWard_id() {
        return ward_id;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setAccredited_voters(String accredited_voters) {
        this.accredited_voters = accredited_voters;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setElection_type(int election_type) {
        this.election_type = election_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsReady(int isReady) {
        this.isReady = isReady;
    }

    public void setLga_id(String lga_id) {
        this.lga_id = lga_id;
    }

    public void setLga_name(String lga_name) {
        this.lga_name = lga_name;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setParties_data(String parties_data) {
        this.parties_data = parties_data;
    }

    public void setPolling_unit_id(String polling_unit_id) {
        this.polling_unit_id = polling_unit_id;
    }

    public void setPolling_unit_name(String polling_unit_name) {
        this.polling_unit_name = polling_unit_name;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public void setTotal_party_votes(String total_party_votes) {
        this.total_party_votes = total_party_votes;
    }

    public void setTotal_reg_voters(String total_reg_voters) {
        this.total_reg_voters = total_reg_voters;
    }

    public void setTotal_votes(String total_votes) {
        this.total_votes = total_votes;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor field for field. The flags argument is ignored, and nulls
        // are written as null strings.
        dest.writeInt(id);
        dest.writeString(result_id);
        dest.writeInt(election_type);
        dest.writeString(state_name);
        dest.writeString(lga_name);
        dest.writeString(ward_name);
        dest.writeString(polling_unit_name);
        dest.writeString(state_id);
        dest.writeString(lga_id);
        dest.writeString(ward_id);
        dest.writeString(polling_unit_id);
        dest.writeString(parties_data);
        dest.writeString(total_party_votes);
        dest.writeString(total_reg_voters);
        dest.writeString(accredited_voters);
        dest.writeString(total_votes);
        dest.writeString(media_path);
        dest.writeString(note);
        dest.writeInt(isReady);
        dest.writeString(created_at);
    }
}
