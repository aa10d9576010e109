/*
 * Base reply type: Gson fills status, code and message from keys of the same names, and every
 * other reply class inherits them.
 */
package com.valnemex.matkaapp.responseclass;

/**
 * Plain status reply of the calls that only report an outcome: bids, withdraw requests, MPIN and
 * payout detail updates. status is "success" on success; code is "505" when the session has
 * expired, and message is shown to the user. Every other reply carries the same three fields and
 * extends this class.
 */
public class DataMain {

    private String status;
    /**
     * A String, so a check against 505 must compare text, not a number.
     */
    private String code;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
