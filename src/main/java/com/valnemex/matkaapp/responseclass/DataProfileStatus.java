/*
 * Gson maps the customer_status reply onto this class: the DataMain status fields plus one Data
 * object with the balance, the deposit payee and the per-action limits. SerializedName links each
 * camelCase field to its snake_case key, so renaming a field keeps the mapping, while changing an
 * annotation value breaks it.
 */
package com.valnemex.matkaapp.responseclass;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of customer_status: the user's balance, the UPI payee for deposits and the amount limits.
 * All values are strings; the balance and limits are integer strings because several screens read
 * them with Integer.parseInt.
 */
public class DataProfileStatus extends DataMain {

    /**
     * Stays null when the reply has no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("available_points")
        private String availablePoints;
        @SerializedName("upi_payment_id")
        private String upiPaymentId;
        @SerializedName("upi_name")
        private String upiName;
        /**
         * Limits come in minimum and maximum pairs for deposit, bid, withdraw and transfer; as
         * strings each one needs parsing before a comparison, e.g. "100" and "5000" become 100 and
         * 5000.
         */
        @SerializedName("minimum_deposit")
        private String minimumDeposit;
        @SerializedName("maximum_deposit")
        private String maximumDeposit;
        @SerializedName("minimum_bid_amount")
        private String minimumBidAmount;
        @SerializedName("maximum_bid_amount")
        private String maximumBidAmount;
        @SerializedName("minimum_withdraw")
        private String minimumWithdraw;
        @SerializedName("maximum_withdraw")
        private String maximumWithdraw;
        @SerializedName("minimum_transfer")
        private String minimumTransfer;
        @SerializedName("maximum_transfer")
        private String maximumTransfer;

        /**
         * Null when the key is missing, since the field has no default.
         */
        public String getAvailablePoints() {
            return availablePoints;
        }

        public String getUpiPaymentId() {
            return upiPaymentId;
        }

        public String getUpiName() {
            return upiName;
        }

        public String getMinimumDeposit() {
            return minimumDeposit;
        }

        public String getMaximumDeposit() {
            return maximumDeposit;
        }

        public String getMinimumBidAmount() {
            return minimumBidAmount;
        }

        public String getMaximumBidAmount() {
            return maximumBidAmount;
        }

        public String getMinimumWithdraw() {
            return minimumWithdraw;
        }

        public String getMaximumWithdraw() {
            return maximumWithdraw;
        }

        public String getMinimumTransfer() {
            return minimumTransfer;
        }

        public String getMaximumTransfer() {
            return maximumTransfer;
        }
    }
}
