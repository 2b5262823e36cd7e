/*
 * Carries a news item between screens as a Parcelable. writeToParcel writes the four strings and
 * then the incident type, and the protected constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.galviza.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * News item, passed to the details screen as a Parcelable. image defaults to "" when the JSON has
 * no image key.
 */
@Keep
public class News implements Parcelable {
    private String title;
    private String description;
    /**
     * The empty string only holds for items built by the no-argument constructor; a parcel read
     * overwrites it with whatever was written, null included.
     */
    private String image = "";
    private String createdAt;
    private IncidentType incident_type;

    public News() {
    }

    /**
     * A Parcel has no field names, so these reads must match writeToParcel exactly; swapping two
     * would put the description in the title.
     */
    protected News(Parcel in) {
        title = in.readString();
        description = in.readString();
        image = in.readString();
        createdAt = in.readString();
        // IncidentType's class loader is passed so the nested Parcelable can be rebuilt.
        incident_type = in.readParcelable(IncidentType.class.getClassLoader());
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public IncidentType getIncident_type() {
        return incident_type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(createdAt);
        dest.writeParcelable(incident_type, flags);
    }
}
