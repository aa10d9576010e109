/*
 * Holds one digit of a points-entry board and the points typed against it; the digit is fixed at
 * construction and only the points change.
 */
package com.valnemex.matkaapp.modelclass;

/**
 * One row of a points-per-digit board: a fixed digit and the points typed for it. points stays
 * null until something is typed.
 */
public class BidInputModel {

    private final String digit;
    private String points;

    public BidInputModel(String digit) {
        this.digit = digit;
    }

    public String getDigit() {
        return digit;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
