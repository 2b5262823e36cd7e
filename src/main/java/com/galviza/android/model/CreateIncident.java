/*
 * Holds one incident report being put together on the device and carries it between Android
 * components as a Parcelable. Fields are filled through the setters or restored from a Parcel.
 * writeToParcel and the Parcel constructor handle the same thirteen values, four ints and nine
 * strings, in one fixed order, so the two methods must always change together. @Keep stops code
 * shrinking from removing or renaming the class and its members.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CreateIncident implements Parcelable {
    int id;
    /**
     * Starts as an empty string only for objects made with the no-argument constructor. The Parcel
     * constructor overwrites it with whatever was written, which can be null.
     */
    String state_name = "";
    String lga_name;
    String ward_name;
    String polling_unit_name;
    String incident_type_id;
    String sub_incident_type_id;
    int media_type;
    String media_path;
    String note;
    int isAnnonymous;
    int isReady;
    String created_at;


    /**
     * Leaves every field at its Java default except state_name: ints are 0 and the other strings
     * are null.
     */
    public CreateIncident() {
    }

    /**
     * Reads values by position, with no keys, in exactly the order writeToParcel writes them: an
     * int, six strings, an int, two strings, two ints, then a string. Swapping two reads of the
     * same type silently swaps their values. Mixing an int read with a string read misaligns every
     * later field.
     */
    public CreateIncident(Parcel in) {
        id = in.readInt();
        state_name = in.readString();
        lga_name = in.readString();
        ward_name = in.readString();
        polling_unit_name = in.readString();
        incident_type_id = in.readString();
        sub_incident_type_id = in.readString();
        media_type = in.readInt();
        media_path = in.readString();
        note = in.readString();
        isAnnonymous = in.readInt();
        isReady = in.readInt();
        created_at = in.readString();
    }


    /**
     * Rebuilds instances by calling the Parcel constructor. newArray returns a null-filled array
     * of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CreateIncident createFromParcel(Parcel in) {
            return new CreateIncident(in);
        }

        @Override
        public CreateIncident[] newArray(int size) {
            return new CreateIncident[size];
        }
    };

    public String getCreated_at() {
        return created_at;
    }

    public int getId() {
        return id;
    }

    public String getIncident_type_id() {
        return incident_type_id;
    }

    public int getIsAnnonymous() {
        return isAnnonymous;
    }

    public int getIsReady() {
        return isReady;
    }

    public String getLga_name() {
        return lga_name;
    }

    public String getMedia_path() {
        return media_path;
    }

    public int getMedia_type() {
        return media_type;
    }

    public String getNote() {
        return note;
    }

    public String getPolling_unit_name() {
        return polling_unit_name;
    }

    public String getState_name() {
        return state_name;
    }

    public String getSub_incident_type_id() {
        return sub_incident_type_id;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIncident_type_id(String incident_type_id) {
        this.incident_type_id = incident_type_id;
    }

    public void setIsAnnonymous(int isAnnonymous) {
        this.isAnnonymous = isAnnonymous;
    }

    public void setIsReady(int isReady) {
        this.isReady = isReady;
    }

    public void setLga_name(String lga_name) {
        this.lga_name = lga_name;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPolling_unit_name(String polling_unit_name) {
        this.polling_unit_name = polling_unit_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public void setSub_incident_type_id(String sub_incident_type_id) {
        this.sub_incident_type_id = sub_incident_type_id;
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
        // Writes in the same order the Parcel constructor reads, and the flags argument is not
        // consulted. A null string is written as null and comes back as null.
        dest.writeInt(id);
        dest.writeString(state_name);
        dest.writeString(lga_name);
        dest.writeString(ward_name);
        dest.writeString(polling_unit_name);
        dest.writeString(incident_type_id);
        dest.writeString(sub_incident_type_id);
        dest.writeInt(media_type);
        dest.writeString(media_path);
        dest.writeString(note);
        dest.writeInt(isAnnonymous);
        dest.writeInt(isReady);
        dest.writeString(created_at);
    }
}
