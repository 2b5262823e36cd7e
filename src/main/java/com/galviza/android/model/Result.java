/*
 * Describes one result record: vote counts, three location references typed as State, a per-party
 * vote list in PartyData, and free-text image, note and user fields. All members are plain
 * accessors with no validation, so nothing here relates accredited, vote and valid to one another.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Result {
    private State            state;
    private long             accredited;
    private long             vote;
    private long             valid;
    /**
     * Underscored field names such as _id and polling_unit carry over into their accessors, as
     * get_id and getPolling_unit.
     */
    private String           _id;
    private State            polling_unit;
    /**
     * A raw String kept alongside the typed results list; nothing here parses it into results or
     * keeps the two consistent.
     */
    private String           partyVoteArrayData;
    private List<PartyData>  results;
    private String           image;
    private String           note;
    /**
     * polling_unit and lga use the same State type as state, so all three location fields share
     * one shape.
     */
    private State            lga;
    private String           user;

    public long getAccredited() {
        return accredited;
    }

    public String getImage() {
        return image;
    }

    public State getLga() {
        return lga;
    }

    public String getNote() {
        return note;
    }

    public String getPartyVoteArrayData() {
        return partyVoteArrayData;
    }

    public State getPolling_unit() {
        return polling_unit;
    }

    public List<PartyData> getResults() {
        return results;
    }

    public State getState() {
        return state;
    }

    public String getUser() {
        return user;
    }

    public long getValid() {
        return valid;
    }

    public long getVote() {
        return vote;
    }

    public String get_id() {
        return _id;
    }

    public void setAccredited(long accredited) {
        this.accredited = accredited;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLga(State lga) {
        this.lga = lga;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPartyVoteArrayData(String partyVoteArrayData) {
        this.partyVoteArrayData = partyVoteArrayData;
    }

    public void setPolling_unit(State polling_unit) {
        this.polling_unit = polling_unit;
    }

    public void setResults(List<PartyData> results) {
        this.results = results;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setValid(long valid) {
        this.valid = valid;
    }

    public void setVote(long vote) {
        this.vote = vote;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * One party name with its vote count. A party that appears twice in results is kept twice,
     * because no merging happens here.
     */
    @Keep
    public static class PartyData {
        private String party;
        private long   vote;

        public String getParty() {
            return party;
        }

        public long getVote() {
            return vote;
        }

        public void setParty(String party) {
            this.party = party;
        }

        public void setVote(long vote) {
            this.vote = vote;
        }
    }
}
