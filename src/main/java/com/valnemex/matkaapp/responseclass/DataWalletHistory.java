/*
 * Holds the parsed wallet and withdraw statement replies: a Data object with the balance string
 * and a list of ledger Statements. Statement is filled in two ways. Parsing fills it through the
 * no-argument constructor and the SerializedName keys. Client code builds it from bid and win rows
 * through the six-argument constructor. Server rows and converted rows can therefore share one
 * list.
 */
package com.valnemex.matkaapp.responseclass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of wallet_statement (every ledger row of the user) and withdraw_statement (withdraw debits
 * only), with the current balance.
 */
public class DataWalletHistory extends DataMain {

    /**
     * Null when the reply has no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        // Read with Double.parseDouble, so it must be a number string.
        @SerializedName("available_points")
        private String availablePoints;
        /**
         * Starts empty, so a reply without statement still gives a list; an explicit null in the
         * reply stays null.
         */
        private List<Statement> statement = new ArrayList<>();

        public String getAvailablePoints() {
            return availablePoints;
        }

        public List<Statement> getStatement() {
            return statement;
        }

        /**
         * One ledger row. transType is "credit" or "debit" and never null; createdAt is
         * "yyyy-MM-dd HH:mm:ss". Besides the server rows, bid and win history rows are turned into
         * Statements on the client with the six-argument constructor.
         */
        public static class Statement {

            /**
             * A string; for client-built rows it holds whatever the caller passed, with no number
             * check here.
             */
            private String points;
            @SerializedName("trans_type")
            private String transType;
            @SerializedName("trans_det")
            private String transDet;
            private String status;
            @SerializedName("created_at")
            private String createdAt;
            @SerializedName("trans_msg")
            private String transMsg;

            /**
             * Leaves every field null; parsing then fills the fields whose JSON keys are present.
             */
            public Statement() {
            }

            /**
             * The message ("Bid placed", "Win", ...) is the last argument and the detail the
             * third; status has no getter.
             */
            public Statement(String points, String transType, String transDet, String status,
                             String createdAt, String transMsg) {
                // Values are stored as given, with no null or format check. A caller must pass
                // transType as credit or debit and createdAt in the stated pattern, or the row
                // breaks the class's rules for every reader.
                this.points = points;
                this.transType = transType;
                this.transDet = transDet;
                this.status = status;
                this.createdAt = createdAt;
                this.transMsg = transMsg;
            }

            public String getPoints() {
                return points;
            }

            public String getTransType() {
                return transType;
            }

            public String getTransDet() {
                return transDet;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public String getTransMsg() {
                return transMsg;
            }
        }
    }
}
