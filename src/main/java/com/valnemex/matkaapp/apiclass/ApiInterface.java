/*
 * Declares the Retrofit service for the backend. Each method stands for one form-encoded POST to
 * the path in its annotation, resolved against the client's base URL, and Gson parses the reply
 * into the responseclass type named in the Call. Every reply type carries the status, code and
 * message of DataMain, so callers can check the status before reading data. A method only returns
 * an unsent Call: nothing reaches the network until a caller enqueues or executes it, and a Call
 * can be sent only once.
 */
package com.valnemex.matkaapp.apiclass;

import com.valnemex.matkaapp.responseclass.DataDesawarList;
import com.valnemex.matkaapp.responseclass.DataDisawarWin;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.responseclass.DataGameRates;
import com.valnemex.matkaapp.responseclass.DataLogIN;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.responseclass.DataProfileStatus;
import com.valnemex.matkaapp.responseclass.DataStarlineGameList;
import com.valnemex.matkaapp.responseclass.DataStarlineWin;
import com.valnemex.matkaapp.responseclass.DataWalletHistory;
import com.valnemex.matkaapp.responseclass.DataWin;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend's calls. Every call is a form POST whose "token" field carries the login token; a
 * null value is left out of the form. Only the bid-history path contains "bid" among the history
 * paths: TransactionFragment tells bids from wins by the URL.
 */
public interface ApiInterface {

    /**
     * The only call without a token; the token in its DataLogIN reply is what every later call
     * sends.
     */
    @FormUrlEncoded
    @POST("login")
    Call<DataLogIN> login(@Field("mobile") String mobile, @Field("mpin") String mpin);

    @FormUrlEncoded
    @POST("customer_status")
    Call<DataProfileStatus> customerStatus(@Field("token") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("user_info")
    Call<DataLogIN> userInfo(@Field("token") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("change_mpin")
    Call<DataMain> changeMpin(@Field("token") String token, @Field("mpin") String mpin);

    @FormUrlEncoded
    @POST("market_list")
    Call<DataGameList> marketList(@Field("token") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("market_result_history")
    Call<DataGameList> marketResultHistory(@Field("token") String token, @Field("date") String date);

    @FormUrlEncoded
    @POST("game_rates")
    Call<DataGameRates> gameRates(@Field("token") String token);

    @FormUrlEncoded
    @POST("desawar_list")
    Call<DataDesawarList> desawarList(@Field("token") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("starline_list")
    Call<DataStarlineGameList> starlineList(@Field("token") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("wallet_statement")
    Call<DataWalletHistory> walletStatement(@Field("token") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("withdraw_statement")
    Call<DataWalletHistory> withdrawStatement(@Field("token") String token, @Field("data") String data);

    /**
     * Bid and win history share the same form and the same reply type, so a screen can switch
     * between the two calls and keep its parsing.
     */
    @FormUrlEncoded
    @POST("bid_history")
    Call<DataWin> bidHistory(@Field("token") String token, @Field("from_date") String fromDate,
                             @Field("to_date") String toDate);

    @FormUrlEncoded
    @POST("win_history")
    Call<DataWin> winHistory(@Field("token") String token, @Field("from_date") String fromDate,
                             @Field("to_date") String toDate);

    /**
     * Both side-market histories take a wins field instead of a date range.
     */
    @FormUrlEncoded
    @POST("starline_history")
    Call<DataStarlineWin> starlineHistory(@Field("token") String token, @Field("wins") String wins);

    @FormUrlEncoded
    @POST("desawar_history")
    Call<DataDisawarWin> desawarHistory(@Field("token") String token, @Field("wins") String wins);

    /**
     * bids carries the queued DataPlaying objects written by Gson into one string; desawarPlaceBid
     * sends DataDesawarBid objects the same way.
     */
    @FormUrlEncoded
    @POST("place_bid")
    Call<DataMain> placeBid(@Field("token") String token, @Field("bids") String bids);

    @FormUrlEncoded
    @POST("desawar_place_bid")
    Call<DataMain> desawarPlaceBid(@Field("token") String token, @Field("bids") String bids);

    /**
     * method names the payout channel; its values are the key names of the three payout number
     * fields in DataLogIN.
     */
    @FormUrlEncoded
    @POST("withdraw_request")
    Call<DataMain> withdrawRequest(@Field("token") String token, @Field("points") String points,
                                   @Field("method") String method);

    /**
     * These five form keys match the bank fields of DataLogIN, so details read from the profile
     * can be sent back under the same names.
     */
    @FormUrlEncoded
    @POST("update_bank")
    Call<DataMain> updateBank(@Field("token") String token,
                              @Field("account_holder_name") String holderName,
                              @Field("bank_account_no") String accountNo,
                              @Field("ifsc_code") String ifscCode,
                              @Field("bank_name") String bankName,
                              @Field("branch_address") String branchAddress);

    /**
     * Each of the three payout updates sends a single number field; only the path tells the server
     * which payout number to set.
     */
    @FormUrlEncoded
    @POST("update_paytm")
    Call<DataMain> updatePaytm(@Field("token") String token, @Field("number") String number);

    @FormUrlEncoded
    @POST("update_phonepe")
    Call<DataMain> updatePhonePe(@Field("token") String token, @Field("number") String number);

    @FormUrlEncoded
    @POST("update_gpay")
    Call<DataMain> updateGpay(@Field("token") String token, @Field("number") String number);
}
