/*
 * Holds the parsed Starline list reply: the inherited DataMain part plus one Data object with the
 * draws, the per-type rates and the chart string. No field carries a SerializedName, so each JSON
 * key must match its field name exactly, camelCase included: starlineGame, starlineRates,
 * starlineChart. Screens only read through the getters, since nothing here sets a field after
 * parsing.
 */
package com.valnemex.matkaapp.responseclass;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of starline_list: the Starline draws, their rates and the chart link.
 */
public class DataStarlineGameList extends DataMain {

    /**
     * Null when the reply has no data object, so callers must check it before reading the lists.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        // The lists start empty, so a reply without them still gives the adapters a list. An
        // explicit null in the reply still comes through as null.
        private List<StarlineGame> starlineGame = new ArrayList<>();
        /**
         * Ordered single digit, single pana, double pana, triple pana; screens place the rates by
         * position.
         */
        private List<StarlineRates> starlineRates = new ArrayList<>();
        /**
         * Has no default, so it is null when the reply omits it, unlike the two lists.
         */
        private String starlineChart;

        public List<StarlineGame> getStarlineGame() {
            return starlineGame;
        }

        public List<StarlineRates> getStarlineRates() {
            return starlineRates;
        }

        public String getStarlineChart() {
            return starlineChart;
        }

        /**
         * One Starline draw. name is the draw time, "hh:mm a", and screens also read it as the
         * close time.
         */
        public static class StarlineGame {

            /**
             * All draw fields but play are strings taken as sent, with no format check here.
             */
            private String id;
            private String name;
            private String result;
            /**
             * A primitive, so a reply without play reads as false.
             */
            private boolean play;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getResult() {
                return result;
            }

            public boolean isPlay() {
                return play;
            }
        }

        /**
         * Points staked and points paid for one game type. The same row as a main-market rate.
         */
        public static class StarlineRates extends DataGameRates.Data {
        }
    }
}
