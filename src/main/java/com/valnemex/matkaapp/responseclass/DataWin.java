/*
 * Holds the parsed main-market bid and win history replies: a list of bid rows whose fields mirror
 * the JSON keys through SerializedName. Unlike the Starline rows, each row carries a session,
 * separate open and close digits and panas, and a declaredAt time beside wonAt. All values are
 * strings, so dates and points are parsed by the screens.
 */
package com.valnemex.matkaapp.responseclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of bid_history and win_history: the user's main-market bids, each with its outcome.
 * code is always present; one caller reads it without a null check.
 */
public class DataWin extends DataMain {

    /**
     * Has no initialiser, so a reply without data leaves it null.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One bid. Timestamps are "yyyy-MM-dd HH:mm:ss"; wonAt stays null (or "0000-00-00 00:00:00")
     * until the result is declared, and winPoints is 0 for a losing bid.
     */
    public static class Data {

        @SerializedName("game_name")
        private String gameName;
        @SerializedName("game_id")
        private String gameId;
        @SerializedName("game_type")
        private String gameType;
        /**
         * No SerializedName: the JSON key is session as written.
         */
        private String session;
        /**
         * The open and close values are kept apart. Which of the four a row fills depends on
         * gameType and session, and this class checks neither.
         */
        @SerializedName("open_digit")
        private String openDigit;
        @SerializedName("close_digit")
        private String closeDigit;
        @SerializedName("open_pana")
        private String openPana;
        @SerializedName("close_pana")
        private String closePana;
        @SerializedName("bid_points")
        private String bidPoints;
        /**
         * A string, so a losing bid reads as "0" (or "0.00"), not the number 0; parse it before
         * comparing.
         */
        @SerializedName("win_points")
        private String winPoints;
        @SerializedName("bidded_at")
        private String biddedAt;
        /**
         * Check for both null and the all-zero string before parsing this as a date, or an
         * undeclared bid fails to parse.
         */
        @SerializedName("won_at")
        private String wonAt;
        @SerializedName("declared_at")
        private String declaredAt;

        public String getGameName() {
            return gameName;
        }

        public String getGameId() {
            return gameId;
        }

        public String getGameType() {
            return gameType;
        }

        public String getSession() {
            return session;
        }

        public String getOpenDigit() {
            return openDigit;
        }

        public String getCloseDigit() {
            return closeDigit;
        }

        public String getOpenPana() {
            return openPana;
        }

        public String getClosePana() {
            return closePana;
        }

        public String getBidPoints() {
            return bidPoints;
        }

        public String getWinPoints() {
            return winPoints;
        }

        public String getBiddedAt() {
            return biddedAt;
        }

        public String getWonAt() {
            return wonAt;
        }

        public String getDeclaredAt() {
            return declaredAt;
        }
    }
}
