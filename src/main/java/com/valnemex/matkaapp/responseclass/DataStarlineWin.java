/*
 * Holds the parsed Starline bid history reply: a list of bid rows, each a flat set of strings
 * mapped from snake_case JSON keys by SerializedName. Every value stays a string, points and times
 * included, so screens parse what they need themselves.
 */
package com.valnemex.matkaapp.responseclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of starline_history: the user's Starline bids, or only the winning ones.
 */
public class DataStarlineWin extends DataMain {

    /**
     * No initialiser, so a reply without data leaves this null rather than an empty list.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One Starline bid. gameType is single_digit, single_panna, double_panna or triple_panna; a
     * single digit bid carries digit, the pana types carry pana.
     */
    public static class Data {

        @SerializedName("game_name")
        private String gameName;
        @SerializedName("game_id")
        private String gameId;
        @SerializedName("game_type")
        private String gameType;
        /**
         * No SerializedName on digit and pana: the JSON keys are the field names as written.
         */
        private String digit;
        private String pana;
        /**
         * Points arrive as strings and must be parsed before any arithmetic or comparison.
         */
        @SerializedName("bid_points")
        private String bidPoints;
        @SerializedName("win_points")
        private String winPoints;
        @SerializedName("bidded_at")
        private String biddedAt;
        @SerializedName("won_at")
        private String wonAt;

        public String getGameName() {
            return gameName;
        }

        public String getGameId() {
            return gameId;
        }

        public String getGameType() {
            return gameType;
        }

        public String getDigit() {
            return digit;
        }

        public String getPana() {
            return pana;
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
    }
}
