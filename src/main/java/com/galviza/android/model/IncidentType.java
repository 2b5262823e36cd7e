/*
 * Describes an incident category that can hold nested subcategories of the same type, plus a
 * selection flag. It is Parcelable, so a whole tree can be passed between Android components.
 * writeToParcel and the Parcel constructor handle five single values and then the child list, in
 * the same order. The child list goes through this class's own CREATOR, so each level recurses.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class IncidentType implements Parcelable {



    private String _id;
    private String incident_type_id;
    private String name;
    private String hash;
    /**
     * Crosses the parcel as one byte, 1 for true and 0 for false. On reading, any non-zero byte
     * counts as true.
     */
    private boolean isSelected=false;
    private List<IncidentType> subCategories;

    /**
     * This is the only declared constructor, so there is no no-argument constructor. Code outside
     * the package and its subclasses gets instances from CREATOR.
     */
    protected IncidentType(Parcel in) {
        _id = in.readString();
        incident_type_id = in.readString();
        name = in.readString();
        hash = in.readString();
        isSelected = in.readByte() != 0;
        // createTypedArrayList returns null when a null list was written. A category written
        // without children therefore comes back with subCategories null, not empty.
        subCategories = in.createTypedArrayList(IncidentType.CREATOR);
    }

    public static final Creator<IncidentType> CREATOR = new Creator<IncidentType>() {
        @Override
        public IncidentType createFromParcel(Parcel in) {
            return new IncidentType(in);
        }

        @Override
        public IncidentType[] newArray(int size) {
            return new IncidentType[size];
        }
    };

    public String getHash() {
        return hash;
    }

    public String getIncident_type_id() {
        return incident_type_id;
    }

    public String getName() {
        return name;
    }

    public List<IncidentType> getSubCategories() {
        return subCategories;
    }

    public String get_id() {
        return _id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setIncident_type_id(String incident_type_id) {
        this.incident_type_id = incident_type_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSubCategories(List<IncidentType> subCategories) {
        this.subCategories = subCategories;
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
        dest.writeString(incident_type_id);
        dest.writeString(name);
        dest.writeString(hash);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeTypedList(subCategories);
    }
}
