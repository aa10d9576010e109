/*
 * Maps the game_rates reply into a list of rate rows; the row type is also the base of the Desawar
 * rate rows.
 */
package com.valnemex.matkaapp.responseclass;

import java.util.List;

/**
 * Reply of game_rates: the main-market rates, one row per game type.
 */
public class DataGameRates extends DataMain {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Points staked and points paid for one game type, e.g. "Single Digit", 10 and 95.
     */
    public static class Data {

        private String name;
        /**
         * Both amounts are strings, so any arithmetic needs a parse first.
         */
        private String cost_amount;
        private String earning_amount;

        public String getName() {
            return name;
        }

        public String getCost_amount() {
            return cost_amount;
        }

        public String getEarning_amount() {
            return earning_amount;
        }
    }
}
