/*
 * Gson maps the desawar_history reply onto this class: a list of bid rows, each with digits,
 * points and times, on top of the DataMain status fields.
 */
package com.valnemex.matkaapp.responseclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of desawar_history: the user's Desawar bids, or only the winning ones.
 */
public class DataDisawarWin extends DataMain {

    /**
     * Has no initializer, so a reply without data leaves it null rather than empty.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One Desawar bid. gameType is left_digit, right_digit or jodi_digit; a left digit bid has no
     * right digit and the other way round.
     */
    public static class Data {

        /**
         * SerializedName binds each camelCase field to its snake_case key; left_digit and
         * right_digit need none because their names already match the keys.
         */
        @SerializedName("game_name")
        private String gameName;
        @SerializedName("game_id")
        private String gameId;
        @SerializedName("game_type")
        private String gameType;
        private String left_digit;
        private String right_digit;
        /**
         * Points and times stay as the server's strings; nothing here parses them.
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

        public String getLeft_digit() {
            return left_digit;
        }

        public String getRight_digit() {
            return right_digit;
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
