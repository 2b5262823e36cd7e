/*
 * Holds one incident: who posted it, its type name and colour, a short description, media URLs,
 * location names, and view and comment counts. It is a plain mutable holder with no logic, no
 * parcel support and no validation. Unset strings read as null, counts as 0 and flags as false.
 * @Keep keeps its names through code shrinking.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

@Keep
public class Incident {
    private String _id;
    private String user;
    /**
     * isAnonymous and anonymous are two separate fields, a boolean and a string, read by
     * isAnonymous() and getAnonymous(). Setting one never changes the other.
     */
    private boolean isAnonymous;
    private String anonymous;
    private boolean isBreaking;
    private String user_name;
    private String incident_type_name;
    /**
     * The colour is stored as given and never parsed here, so a malformed value reaches whatever
     * reads it.
     */
    private String incident_type_color;
    private String sub_incident_type_name;
    private String short_description;
    private String image_url;
    private String video_url;
    private String createdAt;
    private String state;
    private String lga;
    /**
     * view is a long while comments is an int, so view counts above 2,147,483,647 fit but comment
     * counts do not.
     */
    private long view;
    private int comments;

    public String getAnonymous() {
        return anonymous;
    }

    public int getComments() {
        return comments;
    }

    public String getCreatedAt() {
        return createdAt;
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

    public String getShort_description() {
        return short_description;
    }

    public String getState() {
        return state;
    }

    public String getSub_incident_type_name() {
        return sub_incident_type_name;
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
     * This overload takes a String and sets the anonymous text field. A call such as
     * setAnonymous(true) resolves to the boolean overload below and sets isAnonymous instead.
     */
    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Sets the boolean flag read by isAnonymous() and leaves the string field untouched.
     */
    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    /**
     * The only method that changes isBreaking, which defaults to false.
     */
    public void setBreaking(boolean breaking) {
        isBreaking = breaking;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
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

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSub_incident_type_name(String sub_incident_type_name) {
        this.sub_incident_type_name = sub_incident_type_name;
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

    public void set_id(String _id) {
        this._id = _id;
    }
}
