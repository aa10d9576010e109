/*
 * Carries one main-market bid from a board to place_bid; the constructor builds it whole and there
 * are only getters, so a queued bid is changed by replacing the object.
 */
package com.valnemex.matkaapp.responseclass;

/**
 * One main-market bid as it is queued on a board and sent to place_bid. Gson writes the fields
 * under their own names, so these eight fields are exactly the keys of one bid in the request;
 * no other field may be added. Unused digits and panas are "" rather than null.
 */
public class DataPlaying {

    private String game_id;
    private String game_type;
    private String session;
    /**
     * bid_points is a String like the rest, so the request carries it as text, and no field is
     * null unless the constructor is given one.
     */
    private String bid_points;
    /**
     * Digits and panas are Strings, so a leading zero is kept when sent.
     */
    private String open_digit;
    private String close_digit;
    private String open_pana;
    private String close_pana;

    /**
     * game_type is one of single_digit, jodi_digit, single_panna, double_panna, triple_panna,
     * half_sangam, full_sangam; session is "Open" or "Close".
     */
    public DataPlaying(String game_id, String game_type, String session, String bid_points,
                       String open_digit, String close_digit, String open_pana, String close_pana) {
        this.game_id = game_id;
        this.game_type = game_type;
        this.session = session;
        this.bid_points = bid_points;
        this.open_digit = open_digit;
        this.close_digit = close_digit;
        this.open_pana = open_pana;
        this.close_pana = close_pana;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getGame_type() {
        return game_type;
    }

    public String getSession() {
        return session;
    }

    public String getBid_points() {
        return bid_points;
    }

    public String getOpen_digit() {
        return open_digit;
    }

    public String getClose_digit() {
        return close_digit;
    }

    public String getOpen_pana() {
        return open_pana;
    }

    public String getClose_pana() {
        return close_pana;
    }
}
