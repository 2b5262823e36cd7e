/*
 * Holds one stored result: its type, four location levels, accredited and valid counts, an image,
 * a note and a list of party entries. It is a plain mutable holder with no logic, and @Keep keeps
 * its names through code shrinking.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MyResult {
    private String result_type;
    private String _id;
    private String user;
    /**
     * All four location levels use the same State type, so a polling unit or ward is read through
     * the same methods as a state.
     */
    private State state;
    private State polling_unit;
    private State lga;
    private State ward;
    /**
     * The counts are longs that default to 0, so a missing count cannot be told apart from zero.
     */
    private long accredited;
    private long valid;
    private String image;
    private String note;
    /**
     * The elements are Result.PartyData, a different class from the nested PartyData declared
     * below and from the top-level PartyData.
     */
    private List<Result.PartyData> results;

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

    public State getPolling_unit() {
        return polling_unit;
    }

    public String getResult_type() {
        return result_type;
    }

    public List<Result.PartyData> getResults() {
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

    public State getWard() {
        return ward;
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

    public void setPolling_unit(State polling_unit) {
        this.polling_unit = polling_unit;
    }

    public void setResult_type(String result_type) {
        this.result_type = result_type;
    }

    public void setResults(List<Result.PartyData> results) {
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

    public void setWard(State ward) {
        this.ward = ward;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Pairs a party name with a long vote count. getResults() does not return this type.
     */
    @Keep
    public static class PartyData {

        private String party;
        private long vote;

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
