/*
 * Withdrawal screen that shows the stored balance, profile and bank details, and sends a points
 * withdrawal through the API. onCreate applies the theme, binds views, fills them from shared
 * preferences and shows a terms dialog that only its Accept button can close. The user picks one
 * of four payout keys and enters points. btnWithdrawCoins checks the amount against the stored
 * limits, then sendWithdrawRequest posts it and subtracts it from the stored balance when the
 * reply reports success. onResume registers the connectivity receiver, refreshes the bank card and
 * resets the method to bank. onPause unregisters the receiver.
 */
package com.valnemex.matkaapp.activityclass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.saras777s.R;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TakeOutActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView walletBal, tvUsername, tvPhone, tvBalanceDisplay, tvSupportNumber;
    private TextView tvBankNameDisplay, tvAccNoDisplay, tvIfscDisplay, tvHolderNameDisplay;
    private EditText inputWithdrawPoints;
    /**
     * Last amount parsed from the input field; it is used only for the limit checks in
     * btnWithdrawCoins.
     */
    private int points;

    /**
     * Built in loadData with the "checkingInternet" action and passed to Utility.registerReceiver
     * on restart and resume. onCreate always runs before those callbacks, so the filter is set by
     * then.
     */
    private IntentFilter mIntentFilter;

    private MenuItem coin;
    /**
     * Balance left after the last successful withdrawal; it is written back to preferences as a
     * string.
     */
    private int currentCoins = 0;
    private MaterialButton btnWithdrawNow;

    // Payment Method Buttons
    private MaterialButton btnBank, btnPaytm, btnPhonePe, btnGPay;
    private View llBankInfo;

    /**
     * One of the four method keys sent to the server; onResume sets it back to "bank_account_no"
     * on every return.
     */
    private String selectedMethodStr = "bank_account_no"; // Default

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_take_out);

        // Set status bar color to dark header
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        // Ensure UI updates after theme change
        ThemeHelper.applyThemeToViews(this);

        // initViews must run before loadData, because loadData writes into the TextViews that
        // initViews looks up.
        initViews();
        loadData();

        // Show T&C Dialog
        showTermsDialog();
    }

    private void showTermsDialog() {
        Dialog infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.dialog_terms_conditions);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With cancelable off, back presses and outside touches leave the dialog open, so the
        // Accept button is the only way out.
        infoDialog.setCancelable(false);

        MaterialButton btnAccept = infoDialog.findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(v -> infoDialog.dismiss());

        infoDialog.show();
    }

    private void loadData() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");

        // The service is started again each time the screen is created.
        Intent service = new Intent(this, YourService.class);
        startService(service);
        // Load UI Data
        String bal = SharPrefClass.getCustomerCoins(this);
        // A missing stored balance shows as "0.00" in both balance views.
        walletBal.setText(bal != null ? bal : "0.00");
        tvBalanceDisplay.setText("₹" + (bal != null ? bal : "0.00"));

        String userName = SharPrefClass.getPreference(this, SharPrefClass.KEY_USER_NAME);
        String phone = SharPrefClass.getPreference(this, SharPrefClass.KEY_PHONE_NUMBER);
        tvUsername.setText(userName != null ? userName : "User");
        tvPhone.setText(phone != null ? phone : "");

        // Load Support Number from preferences
        String supportNum = SharPrefClass.getPreference(this, SharPrefClass.KEY_WHATSAPP_NUMBER);
        // A null or empty number leaves whatever text the layout already gives the view.
        if (supportNum != null && !supportNum.isEmpty()) {
            tvSupportNumber.setText(supportNum);
        }
    }

    /**
     * Wired to the withdraw button in initViews. Checks run in order: empty input, not an int,
     * below minimum, above maximum, no method, offline. The first one that fails shows its message
     * and nothing is sent.
     */
    public void btnWithdrawCoins(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String inWithdrawCoins = inputWithdrawPoints.getText().toString();

        // Empty input, and a number too long for an int, get the enter-points message.
        if (!inWithdrawCoins.isEmpty()) {
            try {
                points = Integer.parseInt(inWithdrawCoins);
            } catch (NumberFormatException e) {
                Snackbar.make(view, getString(R.string.enter_points), 2000).show();
                return;
            }

            String minWithdrawStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_WITHDRAW);
            String maxWithdrawStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_WITHDRAW);

            // A missing limit means no bound: minimum 0, maximum Integer.MAX_VALUE. With a min of
            // "100", no max and an input of "50", the minimum message ends with " 100".
            int minWithdraw = (minWithdrawStr != null && !minWithdrawStr.isEmpty()) ? Integer.parseInt(minWithdrawStr) : 0;
            int maxWithdraw = (maxWithdrawStr != null && !maxWithdrawStr.isEmpty()) ? Integer.parseInt(maxWithdrawStr) : Integer.MAX_VALUE;

            if (points < minWithdraw) {
                Snackbar.make(view, getString(R.string.minimum_points_must_be_greater_then_) + " " + minWithdraw, 2000).show();
            } else if (points > maxWithdraw) {
                Snackbar.make(view, getString(R.string.maximum_points_must_be_less_then_) + " " + maxWithdraw, 2000).show();
            } else if (TextUtils.isEmpty(selectedMethodStr)) {
                Snackbar.make(view, getString(R.string.please_select_payment_method), 2000).show();
            } else {
                if (YourService.isOnline(this)) {
                    // The raw text is sent, not the parsed int. An input of "0500" passes the
                    // limits as 500 but goes out as "0500".
                    sendWithdrawRequest(this, inWithdrawCoins, selectedMethodStr);
                } else {
                    Toast.makeText(this, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Snackbar.make(view, getString(R.string.enter_points), 2000).show();
        }
    }

    /**
     * activity is the same instance as TakeOutActivity.this and serves as the context for
     * preferences, toasts and the sign-in intent.
     */
    private void sendWithdrawRequest(@NonNull final TakeOutActivity activity, String inWithdrawCoins, String method) {
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // Off until the reply, so a second tap can't request the same withdrawal again.
        btnWithdrawNow.setEnabled(false);

        // The stored login token, the amount text and the method key form the request; Retrofit
        // runs it off the main thread and calls back on it.
        Call<DataMain> call = ApiClass.getClient().withdrawRequest(SharPrefClass.getLoginToken(activity), inWithdrawCoins, method);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(@NonNull Call<DataMain> call, @NonNull Response<DataMain> response) {
                if (response.isSuccessful()) {
                    DataMain dataMain = response.body();

                    if (dataMain != null) {
                        // Code "505" ends the session: stored session data is cleared, the server
                        // message is shown, sign-in opens and this screen finishes. The return
                        // skips resetting the progress bar and button, because the screen is
                        // closing.
                        if (dataMain.getCode() != null && dataMain.getCode().equalsIgnoreCase("505")) {
                            SharPrefClass.clearSession(activity);
                            Toast.makeText(activity, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(activity, SignInActivity.class));
                            finish();
                            return;
                        } else {
                            // Success: Update local wallet
                            if (dataMain.getStatus() != null && dataMain.getStatus().equalsIgnoreCase(getString(R.string.success))) {
                                String custCoins = SharPrefClass.getCustomerCoins(activity);
                                // With no stored balance there is nothing to subtract from, so the
                                // local wallet is left unchanged.
                                if (custCoins != null) {
                                    // A stored "1200" minus a withdrawal of "500" stores and shows
                                    // 700; a decimal balance is cut to whole points first, as on
                                    // the boards.
                                    currentCoins = (int) Double.parseDouble(custCoins) - Integer.parseInt(inWithdrawCoins);
                                    setToolBarTitle(currentCoins);
                                    walletBal.setText(String.valueOf(currentCoins));
                                    tvBalanceDisplay.setText("₹" + currentCoins);
                                    SharPrefClass.setCustomerCoins(TakeOutActivity.this, String.valueOf(currentCoins));
                                }
                            }
                            // The server message is shown whether or not the status was success.
                            Toast.makeText(TakeOutActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Non-2xx HTTP replies get a generic error and no balance change.
                    Toast.makeText(TakeOutActivity.this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
                // Reached for every reply except code 505, including a null body, so the button is
                // usable again after each attempt.
                progressBar.setVisibility(ProgressBar.GONE);
                btnWithdrawNow.setEnabled(true);
            }

            @Override
            public void onFailure(@NonNull Call<DataMain> call, @NonNull Throwable t) {
                // Retrofit calls this for network failures and for errors while building or
                // reading the call; the balance is not touched.
                System.out.println("withdrawPoints Error " + t);
                Toast.makeText(activity, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(ProgressBar.GONE);
                btnWithdrawNow.setEnabled(true);
            }
        });
    }

    /**
     * Writes the given points into both balance views, the plain one and the one prefixed with ₹.
     */
    private void setToolBarTitle(int points) {
        walletBal.setText(String.valueOf(points));
        tvBalanceDisplay.setText("₹" + points);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so the receiver is only held while the screen
        // is in the foreground.
        unregisterReceiver(Utility.myReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.registerReceiver(this, mIntentFilter);
        // Refreshed on every resume, so bank details saved on another screen show up when the user
        // comes back.
        updateBankUI();
        // Any method picked before the screen was paused is dropped and bank is selected again.
        selectMethod("bank_account_no"); // Default to bank
    }

    /**
     * Stores the key, paints all four buttons white with black text, then tints the matching one
     * with the theme's primary color. A key outside the four cases is still stored, but no button
     * is highlighted.
     */
    private void selectMethod(String method) {
        selectedMethodStr = method;

        // --- Reset Styles (Unselected State) ---
        btnBank.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
        btnBank.setTextColor(ContextCompat.getColor(this, R.color.black));
        btnPaytm.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
        btnPaytm.setTextColor(ContextCompat.getColor(this, R.color.black));
        btnPhonePe.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
        btnPhonePe.setTextColor(ContextCompat.getColor(this, R.color.black));
        btnGPay.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.white));
        btnGPay.setTextColor(ContextCompat.getColor(this, R.color.black));

        MaterialButton selectedBtn = null;
        switch (method) {
            case "bank_account_no":
                selectedBtn = btnBank;
                break;
            case "paytm_mobile_no":
                selectedBtn = btnPaytm;
                break;
            case "phonepe_mobile_no":
                selectedBtn = btnPhonePe;
                break;
            case "gpay_mobile_no":
                selectedBtn = btnGPay;
                break;
        }

        if (selectedBtn != null) {
            // Apply Selected State
            selectedBtn.setBackgroundTintList(ThemeHelper.getPrimaryColorStateList(this));
            selectedBtn.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    private void updateBankUI() {
        String bankName = SharPrefClass.getBankInformation(this, SharPrefClass.KEY_BANK_NAME);
        String accNo = SharPrefClass.getBankInformation(this, SharPrefClass.KEY_BANK_ACCOUNT_NO);
        String ifsc = SharPrefClass.getBankInformation(this, SharPrefClass.KEY_IFSC_CODE);
        String holder = SharPrefClass.getBankInformation(this, SharPrefClass.KEY_ACCOUNT_HOLDER_NAME);
        MaterialCardView cardBank = findViewById(R.id.card_bank_details);

        // The card is shown only when an account number is stored; bank name, IFSC and holder are
        // printed as read, with no check of their own.
        if (accNo != null && !accNo.isEmpty()) {
            cardBank.setVisibility(View.VISIBLE);
            llBankInfo.setVisibility(View.VISIBLE);
            tvBankNameDisplay.setText("Bank: " + bankName);
            tvAccNoDisplay.setText("A/C: " + accNo);
            tvIfscDisplay.setText("IFSC: " + ifsc);
            tvHolderNameDisplay.setText("Holder: " + holder);
        } else {
            cardBank.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        inputWithdrawPoints = findViewById(R.id.inputWithdrawPoints);
        walletBal = findViewById(R.id.wallet_bal);
        tvUsername = findViewById(R.id.tv_username);
        tvPhone = findViewById(R.id.tv_phone);
        tvBalanceDisplay = findViewById(R.id.tv_balance_display);
        tvSupportNumber = findViewById(R.id.tv_support_number);

        tvBankNameDisplay = findViewById(R.id.tv_bank_name_display);
        tvAccNoDisplay = findViewById(R.id.tv_acc_no_display);
        tvIfscDisplay = findViewById(R.id.tv_ifsc_display);
        tvHolderNameDisplay = findViewById(R.id.tv_holder_name_display);
        llBankInfo = findViewById(R.id.ll_bank_info);

        btnBank = findViewById(R.id.btn_method_bank);
        btnPaytm = findViewById(R.id.btn_method_paytm);
        btnPhonePe = findViewById(R.id.btn_method_phonepe);
        btnGPay = findViewById(R.id.btn_method_gpay);

        // Each button passes the exact key string that sendWithdrawRequest sends as the method.
        btnBank.setOnClickListener(v -> selectMethod("bank_account_no"));
        btnPaytm.setOnClickListener(v -> selectMethod("paytm_mobile_no"));
        btnPhonePe.setOnClickListener(v -> selectMethod("phonepe_mobile_no"));
        btnGPay.setOnClickListener(v -> selectMethod("gpay_mobile_no"));

        // The menu icon acts as a back press.
        findViewById(R.id.iv_menu).setOnClickListener(v -> onBackPressed());

        btnWithdrawNow = findViewById(R.id.btn_withdraw_now);
        // Uses the same handler the layout could call, and passes the button as the view for the
        // Snackbars.
        btnWithdrawNow.setOnClickListener(this::btnWithdrawCoins);
    }
}
