/*
 * Holds the fuller view of one incident. It has the same poster, type, media and count fields as
 * Incident, plus a long description, ward and polling unit, but no sub-type name or creation time.
 * It is a plain mutable holder with no logic or parcel support. Unset strings are null, counts are
 * 0 and flags are false, and @Keep preserves its names through code shrinking.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

@Keep
public class IncidentDetail {
    private String _id;
    private String user;
    /**
     * The boolean isAnonymous and the string anonymous are independent fields, each with its own
     * getter and setter overload.
     */
    private boolean isAnonymous;
    private String anonymous;
    private boolean isBreaking;
    private String user_name;
    private String incident_type_name;
    private String incident_type_color;
    /**
     * short_description and description are separate fields, and neither is derived from the
     * other.
     */
    private String short_description;
    private String description;
    private String image_url;
    private String video_url;
    private String state;
    private String lga;
    private String ward;
    private String polling_unit;
    /**
     * view is a long and comments is an int, the same types as in Incident, so copying counts
     * between the two classes needs no conversion.
     */
    private long view;
    private int comments;

    public String getAnonymous() {
        return anonymous;
    }

    public int getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIncident_type_color() {
        return incident_type_color;
    }

    public String getIncident_type_name() {
        return incident_type_name;
    }

    public String getLga() {
        return lga;
    }

    public String getPolling_unit() {
        return polling_unit;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getState() {
        return state;
    }

    public String getUser() {
        return user;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getVideo_url() {
        return video_url;
    }

    public long getView() {
        return view;
    }

    public String getWard() {
        return ward;
    }

    public String get_id() {
        return _id;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public boolean isBreaking() {
        return isBreaking;
    }

    /**
     * Overload resolution picks this method for a String argument and the next one for a boolean.
     * So setAnonymous("yes") and setAnonymous(true) write different fields.
     */
    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    /**
     * The only writer of isBreaking, which defaults to false.
     */
    public void setBreaking(boolean breaking) {
        isBreaking = breaking;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIncident_type_color(String incident_type_color) {
        this.incident_type_color = incident_type_color;
    }

    public void setIncident_type_name(String incident_type_name) {
        this.incident_type_name = incident_type_name;
    }

    public void setLga(String lga) {
        this.lga = lga;
    }

    /**
     * ward and polling_unit are plain strings here, unlike the State objects that MyResult uses
     * for the same levels.
     */
    public void setPolling_unit(String polling_unit) {
        this.polling_unit = polling_unit;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setView(long view) {
        this.view = view;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
