/*
 * Gson maps the desawar_list reply onto this class: the inherited status fields, then a Data that
 * holds the game list, the rate list and the chart link. The nested types are plain field holders
 * with getters only.
 */
package com.valnemex.matkaapp.responseclass;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of desawar_list: the Gali/Desawar games, their rates and the chart link.
 */
public class DataDesawarList extends DataMain {

    /**
     * Stays null when the reply has no data object; unlike the lists inside it, it has no default.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        // The lists start empty, so a reply without them still gives the adapters a list. An
        // explicit null in the reply still comes through as null.
        private List<GaliDesawarGame> galiDesawarGame = new ArrayList<>();
        /**
         * Ordered left digit, right digit, jodi; screens place the rates by position.
         */
        private List<GalidesawarRates> galidesawarRates = new ArrayList<>();
        private String gali_disawar_chart;

        public List<GaliDesawarGame> getGaliDesawarGame() {
            return galiDesawarGame;
        }

        public List<GalidesawarRates> getGalidesawarRates() {
            return galidesawarRates;
        }

        public String getGali_disawar_chart() {
            return gali_disawar_chart;
        }

        /**
         * One Desawar game. time is the betting close time, "hh:mm a"; result is the two-digit
         * result or null before it is declared.
         */
        public static class GaliDesawarGame {

            private String id;
            private String name;
            private String time;
            private String result;
            /**
             * A missing play key leaves false, so such a game counts as not playable.
             */
            private boolean play;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getTime() {
                return time;
            }

            public String getResult() {
                return result;
            }

            public boolean isPlay() {
                return play;
            }
        }

        /**
         * Points staked and points paid for one game type, e.g. 10 and 95. The same row as a
         * main-market rate.
         */
        public static class GalidesawarRates extends DataGameRates.Data {
        }
    }
}
