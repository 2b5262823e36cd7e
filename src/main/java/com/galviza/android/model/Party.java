/*
 * Holds one party's id, short and full name, colour value, vote count and percentage, all as
 * strings. It has plain getters and setters and no logic, and @Keep keeps the names through code
 * shrinking.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

@Keep
public class Party {

    private String _id;
    /**
     * partiesData is separate from the other fields and is never parsed here.
     */
    private String partiesData;
    private String short_name;
    private String full_name;
    private String color_hash;
    /**
     * votes and percent are text, so sorting or summing them needs parsing first. Compared as
     * strings, "900" sorts after "1000".
     */
    private String votes;
    private String percent;

    public String getColor_hash() {
        return color_hash;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getPartiesData() {
        return partiesData;
    }

    public String getPercent() {
        return percent;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getVotes() {
        return votes;
    }

    public String get_id() {
        return _id;
    }

    public void setColor_hash(String color_hash) {
        this.color_hash = color_hash;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setPartiesData(String partiesData) {
        this.partiesData = partiesData;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
