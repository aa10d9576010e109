/*
 * Gson maps both market list replies onto this class: a list of market rows, each with a name,
 * session times, a result, a chart link and two open flags.
 */
package com.valnemex.matkaapp.responseclass;

import java.util.List;

/**
 * Reply of market_list (today's main markets) and of market_result_history (the same rows with
 * the results of one date).
 */
public class DataGameList extends DataMain {

    /**
     * No initializer, so a reply without data leaves this null.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One main market. Times are "hh:mm a". The id is a String because it travels as a String
     * intent extra and is compared with the game ids of history rows.
     */
    public static class Data {

        /**
         * Each field is filled only from a key of the same name; a missing key leaves a String
         * null and a boolean false, which reads as closed.
         */
        private String id;
        private String name;
        private String open_time;
        private String close_time;
        private String result;
        /**
         * Each market carries its own chart link, whereas the Desawar reply has one chart link
         * beside its whole game list.
         */
        private String chart_url;
        // The market runs today.
        private boolean market_open;
        // The open session still takes bids.
        private boolean open;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOpen_time() {
            return open_time;
        }

        public String getClose_time() {
            return close_time;
        }

        public String getResult() {
            return result;
        }

        public String getChart_url() {
            return chart_url;
        }

        public boolean isMarket_open() {
            return market_open;
        }

        public boolean isOpen() {
            return open;
        }
    }
}
