/*
 * Gson maps the login and user_info replies onto this class: the DataMain status fields plus one
 * Data object with account, bank, payout and support fields, all strings with getters only.
 */
package com.valnemex.matkaapp.responseclass;

/**
 * Reply of login and user_info: the user's profile, bank and payout details, plus the support
 * contacts and marquee text the app shows. token is set by login.
 */
public class DataLogIN extends DataMain {

    /**
     * Stays null when the reply has no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Later calls send this value in their token form field; login is the only call that does
         * not need it.
         */
        private String token;
        private String username;
        private String mobile;
        private String email;
        /**
         * These five keys match the form fields of update_bank, so stored bank details can be sent
         * back unchanged under the same names.
         */
        private String account_holder_name;
        private String bank_account_no;
        private String ifsc_code;
        private String bank_name;
        private String branch_address;
        // The three payout numbers. Their key names are also the withdraw "method" values.
        private String paytm_mobile_no;
        private String phonepe_mobile_no;
        private String gpay_mobile_no;
        /**
         * The support contacts and the marquee arrive with the profile, so they refresh on every
         * login or user_info reply.
         */
        private String whatsapp_number;
        private String phone_number1;
        private String phone_number2;
        private String reach_us_email;
        private String marquee_text;

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getAccount_holder_name() {
            return account_holder_name;
        }

        public String getBank_account_no() {
            return bank_account_no;
        }

        public String getIfsc_code() {
            return ifsc_code;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getBranch_address() {
            return branch_address;
        }

        public String getPaytm_mobile_no() {
            return paytm_mobile_no;
        }

        public String getPhonepe_mobile_no() {
            return phonepe_mobile_no;
        }

        public String getGpay_mobile_no() {
            return gpay_mobile_no;
        }

        public String getWhatsapp_number() {
            return whatsapp_number;
        }

        public String getPhone_number1() {
            return phone_number1;
        }

        public String getPhone_number2() {
            return phone_number2;
        }

        public String getReach_us_email() {
            return reach_us_email;
        }

        public String getMarquee_text() {
            return marquee_text;
        }
    }
}
