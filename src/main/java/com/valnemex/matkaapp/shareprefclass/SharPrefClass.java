/*
 * Wraps two SharedPreferences files in static methods and routes each key to a file through
 * prefsFor and a fixed set of settings keys. Every write goes through putString or putBoolean,
 * which use apply. A read right after a write in the same process sees the new value from memory
 * while the disk write follows later. The named setter families are thin aliases over these
 * helpers. The key constants are public so screens can pass them to the by-key methods.
 */
package com.valnemex.matkaapp.shareprefclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored values, in two SharedPreferences files. The session file holds the login
 * token, the balance, the live-user flag and everything the server sent about the user (profile,
 * bank and payout details, limits, deposit payee, support contacts); clearSession empties it. The
 * settings file holds the user's choices on this device (theme, language, notification switches)
 * and survives a logout.
 *
 * The file is chosen by the key alone, never by the method, so the setter and getter families are
 * interchangeable: a value written with setRegisterData is read back by getPreference,
 * getContact or getBankInformation alike. Getters return null (String) or the stated default
 * (boolean) when nothing is stored.
 */
public class SharPrefClass {

    /**
     * These are the file names on disk; renaming one strands the values already written under the
     * old name.
     */
    private static final String SESSION_FILE = "matka_session";
    private static final String SETTINGS_FILE = "matka_settings";

    // Session values without a public key; only the methods below reach them.
    private static final String KEY_LOGIN_TOKEN = "login_token";
    /**
     * Kept as a string, not a number, so it holds whatever decimal form it was given.
     */
    private static final String KEY_CUSTOMER_COINS = "customer_coins";
    private static final String KEY_LIVE_USER = "live_user";

    // The user, from user_info.
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_CLIENT_EMAIL = "client_email";

    // Payout numbers: the Paytm, PhonePe and GPay mobile numbers, from user_info.
    public static final String KEY_PAYTM_NUMBER = "paytm_mobile_no";
    public static final String KEY_PHONEPE_NUMBER = "phonepe_mobile_no";
    public static final String KEY_GPAY_NUMBER = "gpay_mobile_no";

    // Bank details, from user_info.
    public static final String KEY_ACCOUNT_HOLDER_NAME = "account_holder_name";
    public static final String KEY_BANK_ACCOUNT_NO = "bank_account_no";
    public static final String KEY_IFSC_CODE = "ifsc_code";
    public static final String KEY_BANK_NAME = "bank_name";
    public static final String KEY_BRANCH_ADDRESS = "branch_address";

    // Support contacts and the marquee text, from the sign-in reply.
    public static final String KEY_WHATSAPP_NUMBER = "whatsapp_number";
    public static final String KEY_PHONE_NUMBER1 = "phone_number1";
    public static final String KEY_PHONE_NUMBER2 = "phone_number2";
    public static final String KEY_REACH_US_EMAIL = "reach_us_email";
    public static final String KEY_MARQUEE_TEXT = "marquee_text";

    // Deposit payee, from customer_status.
    public static final String KEY_DEPOSIT_UPI_ID = "deposit_upi_id";
    public static final String KEY_DEPOSIT_UPI_NAME = "deposit_upi_name";

    // Amount limits, from customer_status, stored as integer strings.
    public static final String KEY_MIN_DEPOSIT = "minimum_deposit";
    public static final String KEY_MAX_DEPOSIT = "maximum_deposit";
    public static final String KEY_MIN_BID_AMOUNT = "minimum_bid_amount";
    public static final String KEY_MAX_BID_AMOUNT = "maximum_bid_amount";
    public static final String KEY_MIN_WITHDRAW = "minimum_withdraw";
    public static final String KEY_MAX_WITHDRAW = "maximum_withdraw";
    public static final String KEY_MIN_TRANSFER = "minimum_transfer";
    public static final String KEY_MAX_TRANSFER = "maximum_transfer";

    // Settings: language code ("en", "hi", "gu") and the notification switches.
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_MAIN_NOTIFICATION = "main_notification";
    public static final String KEY_GAME_NOTIFICATION = "game_notification";
    public static final String KEY_STARLINE_NOTIFICATION = "starline_notification";
    public static final String KEY_JACKPOT_NOTIFICATION = "jackpot_notification";

    /**
     * Keys kept in the settings file. Every other key, including unknown ones, is a session value.
     */
    private static final Set<String> SETTINGS_KEYS = new HashSet<>(Arrays.asList(
            KEY_LANGUAGE, KEY_MAIN_NOTIFICATION, KEY_GAME_NOTIFICATION, KEY_STARLINE_NOTIFICATION,
            KEY_JACKPOT_NOTIFICATION, ThemeHelper.KEY_YELLOW_THEME));

    /**
     * Looks the key up on every call. For example, "language" goes to the settings file, while
     * "login_token", "bank_name" or any unlisted key goes to the session file. A new setting must
     * be added to SETTINGS_KEYS, or it lands in the session file and clearSession wipes it.
     */
    private static SharedPreferences prefsFor(Context context, String key) {
        String file = SETTINGS_KEYS.contains(key) ? SETTINGS_FILE : SESSION_FILE;
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * apply queues the disk write and returns at once, so the caller never blocks on file I/O.
     */
    private static void putString(Context context, String key, String value) {
        // A null value removes the key, so the getter then reports it as unset.
        prefsFor(context, key).edit().putString(key, value).apply();
    }

    /**
     * Defaults to null, so an unset or removed key reads as null. A key stored with putBoolean
     * would throw ClassCastException here, so one key must keep one type.
     */
    private static String getString(Context context, String key) {
        return prefsFor(context, key).getString(key, null);
    }

    /**
     * A false value is stored, not removed, so a later read returns false rather than the caller's
     * default.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        prefsFor(context, key).edit().putBoolean(key, value).apply();
    }

    /**
     * defValue applies only when the key is absent from the file chosen for it.
     */
    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefsFor(context, key).getBoolean(key, defValue);
    }

    // ---- Session ----

    /**
     * Stored by the sign-in screen; null means signed out.
     */
    public static void setLoginToken(Context context, String token) {
        // Goes to the session file, so clearSession removes it together with the rest of the
        // session.
        putString(context, KEY_LOGIN_TOKEN, token);
    }

    public static String getLoginToken(Context context) {
        return getString(context, KEY_LOGIN_TOKEN);
    }

    /**
     * The balance as a string, as the server or a screen computed it (may be "150.75").
     */
    public static void setCustomerCoins(Context context, String coins) {
        putString(context, KEY_CUSTOMER_COINS, coins);
    }

    public static String getCustomerCoins(Context context) {
        // Null before the first write and after clearSession; callers that parse it must handle
        // that.
        return getString(context, KEY_CUSTOMER_COINS);
    }

    /**
     * Set once customer_status succeeds. Until then market rows do not open.
     */
    public static void setLiveUser(Context context, boolean live) {
        putBoolean(context, KEY_LIVE_USER, live);
    }

    public static boolean getLiveUser(Context context) {
        // Defaults to false, so a fresh install or a cleared session counts as not live.
        return getBoolean(context, KEY_LIVE_USER, false);
    }

    /**
     * Ends the session: the token, the live-user flag, the balance and every other session value
     * are removed. Theme, language and notification switches stay.
     */
    public static void clearSession(Context context) {
        // Clears only the session file, in one apply; the settings file is never opened here,
        // which is why its keys survive a logout.
        context.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    // ---- String values by key ----

    public static void setRegisterData(Context context, String key, String value) {
        // Works the same as every other string setter: the file depends on the key alone, not on
        // which setter is called.
        putString(context, key, value);
    }

    public static void setPreference(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * Reads from the file the key maps to, so it returns values written by any of the string
     * setters.
     */
    public static String getPreference(Context context, String key) {
        return getString(context, key);
    }

    public static void setContact(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getContact(Context context, String key) {
        return getString(context, key);
    }

    public static void setBankInformation(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getBankInformation(Context context, String key) {
        return getString(context, key);
    }

    /**
     * Limits are stored and returned as strings; callers parse them, and null means none has been
     * stored yet.
     */
    public static void setLimit(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getLimit(Context context, String key) {
        return getString(context, key);
    }

    public static void setAddAmountUPI(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getAddAmountUPI(Context context, String key) {
        return getString(context, key);
    }

    // ---- Boolean values by key ----

    /**
     * The notification switches. An unset switch counts as on.
     */
    public static boolean getSharedBooleanStatus(Context context, String key) {
        // Defaults to true, unlike getLiveUser, so a switch that was never touched reads as on;
        // only a stored false turns it off.
        return getBoolean(context, key, true);
    }

    public static void setSharedBooleanStatus(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /**
     * Uses the same routing as the other booleans, but the caller picks the default.
     * ThemeHelper.KEY_YELLOW_THEME, for example, lands in the settings file through SETTINGS_KEYS.
     */
    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }
}
