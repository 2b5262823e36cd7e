/*
 * Holds one party's aggregated result as plain mutable fields, with a per-state breakdown in
 * StateResult and a per-LGA breakdown in LGAResult. Every accessor only reads or writes its own
 * field, so no total, percent or list is computed or checked here, and callers get back exactly
 * what was set.
 */
package com.galviza.android.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PartyResult {
    private long leadingIn;
    private long totalState;
    /**
     * Stored as given; nothing here derives it from totalPartyVoteAtState and
     * totalVoteFallsAtState, so the three values can disagree if they are set separately.
     */
    private double stateWinningPercent;
    private long totalVoteFallsAtState;
    private long totalLga;
    private long totalPartyVoteAtState;
    /**
     * Both lists stay null until their setters run. The getters return the stored list object
     * itself, so changes made through a getter alter this instance.
     */
    private List<StateResult> stateResult;
    private List<LGAResult>   lgaResult;

    public long getLeadingIn() {
        return leadingIn;
    }

    public List<LGAResult> getLgaResult() {
        return lgaResult;
    }

    public List<StateResult> getStateResult() {
        return stateResult;
    }

    public double getStateWinningPercent() {
        return stateWinningPercent;
    }

    public long getTotalLga() {
        return totalLga;
    }

    public long getTotalPartyVoteAtState() {
        return totalPartyVoteAtState;
    }

    public long getTotalState() {
        return totalState;
    }

    public long getTotalVoteFallsAtState() {
        return totalVoteFallsAtState;
    }

    public void setLeadingIn(long leadingIn) {
        this.leadingIn = leadingIn;
    }

    public void setLgaResult(List<LGAResult> lgaResult) {
        this.lgaResult = lgaResult;
    }

    public void setStateResult(List<StateResult> stateResult) {
        this.stateResult = stateResult;
    }

    public void setStateWinningPercent(double stateWinningPercent) {
        this.stateWinningPercent = stateWinningPercent;
    }

    public void setTotalLga(long totalLga) {
        this.totalLga = totalLga;
    }

    public void setTotalPartyVoteAtState(long totalPartyVoteAtState) {
        this.totalPartyVoteAtState = totalPartyVoteAtState;
    }

    public void setTotalState(long totalState) {
        this.totalState = totalState;
    }

    public void setTotalVoteFallsAtState(long totalVoteFallsAtState) {
        this.totalVoteFallsAtState = totalVoteFallsAtState;
    }

    /**
     * One per-state row; resultPercent is a plain stored double and is not computed from stateVote
     * and totalVote.
     */
    @Keep
    public static class StateResult {
        private double resultPercent;
        private long   totalVote;
        private String state;
        private long   stateVote;

        public double getResultPercent() {
            return resultPercent;
        }

        public String getState() {
            return state;
        }

        public long getStateVote() {
            return stateVote;
        }

        public long getTotalVote() {
            return totalVote;
        }

        public void setResultPercent(double resultPercent) {
            this.resultPercent = resultPercent;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStateVote(long stateVote) {
            this.stateVote = stateVote;
        }

        public void setTotalVote(long totalVote) {
            this.totalVote = totalVote;
        }
    }

    /**
     * One per-LGA row shaped like StateResult, except that its percentage field is named result
     * and its count is named lgaVote.
     */
    @Keep
    public static class LGAResult {
        private double result;
        private long   lgaVote;
        private long   totalVote;
        private String lga;

        public String getLga() {
            return lga;
        }

        public long getLgaVote() {
            return lgaVote;
        }

        public double getResult() {
            return result;
        }

        public long getTotalVote() {
            return totalVote;
        }

        public void setLga(String lga) {
            this.lga = lga;
        }

        public void setLgaVote(long lgaVote) {
            this.lgaVote = lgaVote;
        }

        public void setResult(double result) {
            this.result = result;
        }

        public void setTotalVote(long totalVote) {
            this.totalVote = totalVote;
        }
    }
}
