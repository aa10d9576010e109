/*
 * Carries one Desawar bid to the server; the constructor builds it whole and there are no setters,
 * so a bid is changed by replacing the object.
 */
package com.valnemex.matkaapp.responseclass;

/**
 * One Desawar bid as sent to desawar_place_bid. Gson writes the fields under their own names, so
 * these five fields are exactly the keys of one bid in the request. A left digit bid leaves
 * right_digit "", a right digit bid leaves left_digit "", a jodi sets both.
 */
public class DataDesawarBid {

    private String game_id;
    private String game_type;
    /**
     * Points are a String like every other field, so no number formatting happens before sending.
     */
    private String bid_points;
    private String left_digit;
    private String right_digit;

    /**
     * game_type is one of left_digit, right_digit, jodi_digit.
     */
    public DataDesawarBid(String game_id, String game_type, String bid_points, String left_digit,
                          String right_digit) {
        this.game_id = game_id;
        this.game_type = game_type;
        this.bid_points = bid_points;
        this.left_digit = left_digit;
        this.right_digit = right_digit;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGame_type() {
        return game_type;
    }

    public String getBid_points() {
        return bid_points;
    }

    public String getLeft_digit() {
        return left_digit;
    }

    public String getRight_digit() {
        return right_digit;
    }
}
