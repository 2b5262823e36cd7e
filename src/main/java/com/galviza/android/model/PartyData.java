/*
 * Holds one party's vote count with its percentage and names, as a plain holder with no logic.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

@Keep
public class PartyData {
    /**
     * An int, so counts above 2,147,483,647 overflow, unlike the long vote in MyResult.PartyData.
     * percent stays text.
     */
    private int vote;
    private String percent;
    private String short_name;
    private String full_name;

    public String getFull_name() {
        return full_name;
    }

    public String getPercent() {
        return percent;
    }

    public String getShort_name() {
        return short_name;
    }

    public int getVote() {
        return vote;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
