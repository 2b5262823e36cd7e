/*
 * Holds a vote summary: title, description, state id, accredited, total and valid counts, a
 * submitted percentage and a list of Party entries. Unlike the survey classes it is not
 * Parcelable, and every accessor just stores or returns its field.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class VoteResult {
    private String          title;
    private String          description;
    private long            accredited;
    private String          state_id;
    private long            totalVotes;
    private long            validVoters;
    /**
     * Kept as a String rather than a number, so any arithmetic on it needs parsing by the caller;
     * nothing here derives it from totalVotes or accredited.
     */
    private String          voteSubmitedPercent;
    /**
     * Null until setPartyList runs. getPartyList returns the stored list itself, so edits made
     * through it change this object.
     */
    private List<Party>     partyList;

    public long getAccredited() {
        return accredited;
    }

    public String getDescription() {
        return description;
    }

    public List<Party> getPartyList() {
        return partyList;
    }

    public String getState_id() {
        return state_id;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalVotes() {
        return totalVotes;
    }

    public long getValidVoters() {
        return validVoters;
    }

    public String getVoteSubmitedPercent() {
        return voteSubmitedPercent;
    }

    public void setAccredited(long accredited) {
        this.accredited = accredited;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPartyList(List<Party> partyList) {
        this.partyList = partyList;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalVotes(long totalVotes) {
        this.totalVotes = totalVotes;
    }

    public void setValidVoters(long validVoters) {
        this.validVoters = validVoters;
    }

    public void setVoteSubmitedPercent(String voteSubmitedPercent) {
        this.voteSubmitedPercent = voteSubmitedPercent;
    }
}
