/*
 * Lets the user bet the same point amount on any of the ten single digits for one market session,
 * then sends all the selected bids in one request. Tapping a digit card adds or removes that digit
 * in `selectedDigits`. The tap first checks the amount against the stored min/max limits and the
 * wallet balance read in `setupData`. `updateBottomBar` recomputes the count, the total and the
 * remaining balance from that map after each change. On submit, the map becomes a list of
 * `DataPlaying` entries for the chosen session. That list is shown in a confirmation dialog, then
 * serialized to JSON and posted, with the submit button disabled until the reply arrives.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.saras777s.R;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.responseclass.DataPlaying;
import com.valnemex.matkaapp.shareprefclass.DialogUtility;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleDigitBulkActivity extends AppCompatActivity {

    private MaterialToolbar mToolbar;
    private TextView mToolbarTitle, mWalletBal;
    private Spinner sessionSpinner;
    private EditText etPoints;
    private TextView tvTotalBids, tvTotalPoints, tvBidLimits;
    private ProgressBar progressBar;

    private String mGameID, mMarketName;
    /**
     * Taken from the "open" intent extra in `onCreate`; it only picks the spinner's starting item,
     * while submission reads the spinner itself.
     */
    private boolean mIsOpen = true;
    /**
     * Whole-coin wallet balance, read once in `setupData`. It is never reduced on this screen: the
     * bottom bar shows it minus the selected total, and each new selection is checked against it.
     */
    private int mCurrentCoins = 0;
    /**
     * Digit string to points bet on it. A digit is either absent or holds exactly one amount, so
     * tapping a selected card removes it rather than adding a second bid.
     */
    private Map<String, Integer> selectedDigits = new HashMap<>();

    /**
     * Matched by index with `digits`: `cardIds[i]` shows `digits[i]`, so both arrays must keep the
     * same length and the same 1–9-then-0 order.
     */
    private final int[] cardIds = {
            R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5,
            R.id.card6, R.id.card7, R.id.card8, R.id.card9, R.id.card0
    };

    private final String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_single_digit_bulk);
        ThemeHelper.applyThemeToViews(this);

        // Status bar color setup
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this)); // Dark header color
        }

        // `mGameID` goes into every bid, and `mMarketName` goes into the title and the
        // confirmation dialog; either may be null if the extra is missing.
        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");
        mIsOpen = getIntent().getBooleanExtra("open", true);

        // `initViews` must run first, because the later setup calls read the view fields it
        // assigns.
        initViews();
        setupToolbar();
        setupData();
        setupDigitCards();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mWalletBal = findViewById(R.id.wallet_bal);
        sessionSpinner = findViewById(R.id.sessionSpinner);
        etPoints = findViewById(R.id.etPoints);
        progressBar = findViewById(R.id.progressBar);
        tvTotalBids = findViewById(R.id.tv_total_bids);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        tvBidLimits = findViewById(R.id.tvBidLimits);

        findViewById(R.id.btnSubmit).setOnClickListener(v -> submitBids());
    }

    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(v -> finish());
        String gameType = "Single Digit Bulk";

        // With a market name "X" the title reads "X - Single Digit Bulk Board"; without one it
        // reads "Single Digit Bulk Board".
        if (!TextUtils.isEmpty(mMarketName)) {
            // Market name shown in the main heading
            mToolbarTitle.setText(mMarketName + " - " + gameType + " Board");
        } else {
            mToolbarTitle.setText(gameType + " Board");
        }
        // Enable marquee (text scroll)
        mToolbarTitle.setSelected(true);
        
        mToolbar.setTitle(""); // Prevent duplicate titles
    }

    /**
     * Fills the wallet balance, the limits text and the OPEN/CLOSE session spinner from shared
     * preferences and the intent.
     */
    private void setupData() {
        String coins = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(coins)) {
                // A decimal balance is truncated by the cast, e.g. "250.75" becomes 250; an empty
                // value leaves the default 0.
                if (coins.contains(".")) {
                    mCurrentCoins = (int) Double.parseDouble(coins);
                } else {
                    mCurrentCoins = Integer.parseInt(coins);
                }
            }
        } catch (Exception e) {
            // Any unparsable balance falls back to 0, so every later wallet check compares against
            // 0.
            mCurrentCoins = 0;
        }
        mWalletBal.setText(String.valueOf(mCurrentCoins));

        // Show Min and Max bid limits
        String minBidStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBidStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (tvBidLimits != null) {
            // Limits are shown as stored; a missing value is displayed as "0".
            tvBidLimits.setText("Min Bid: " + (minBidStr != null ? minBidStr : "0") + " | Max Bid: " + (maxBidStr != null ? maxBidStr : "0"));
        }

        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        // Index 0 is "OPEN" and index 1 is "CLOSE", matching the `sessions` array above.
        sessionSpinner.setSelection(mIsOpen ? 0 : 1);
    }

    /**
     * Binds each digit card: it sets the label, clears the points text and dims the card to 0.8
     * alpha to mark it unselected.
     */
    private void setupDigitCards() {
        for (int i = 0; i < cardIds.length; i++) {
            final String digit = digits[i];
            View card = findViewById(cardIds[i]);
            TextView tvValue = card.findViewById(R.id.tvDigitValue);
            TextView tvPoints = card.findViewById(R.id.tvDigitPoints);
            
            tvValue.setText(digit);
            tvPoints.setText("");
            card.setAlpha(0.8f);

            // The points field is validated on every tap, including a tap meant to deselect a
            // card, so removing a digit also needs a valid amount in the field.
            card.setOnClickListener(v -> {
                String pointsStr = etPoints.getText().toString().trim();
                if (TextUtils.isEmpty(pointsStr)) {
                    Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
                    return;
                }

                int points;
                try {
                    points = Integer.parseInt(pointsStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Defaults apply when a limit is missing. If either parse fails, both end as 0 and
                // 99999: a failed min parse skips the max parse, and a failed max parse resets
                // min.
                int minBid = 0, maxBid = 99999;
                try {
                    String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
                    String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
                    if (min != null) minBid = Integer.parseInt(min);
                    if (max != null) maxBid = Integer.parseInt(max);
                } catch (Exception e) {
                    minBid = 0;
                }

                if (points < minBid || points > maxBid) {
                    Toast.makeText(this, "Minimum Bid Points " + minBid + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Toggles the card. Deselecting discards the stored amount and restores the dim
                // look; selecting stores the current field value.
                if (selectedDigits.containsKey(digit)) {
                    selectedDigits.remove(digit);
                    tvPoints.setText("");
                    card.setAlpha(0.8f);
                } else {
                    // Check if total points exceed wallet balance
                    int tempTotal = 0;
                    for (int val : selectedDigits.values()) tempTotal += val;
                    
                    // The running total plus the new amount must fit the balance. For example,
                    // with 100 coins and three digits at 30 (total 90), adding 20 gives 110 and is
                    // rejected, while adding 10 is accepted.
                    if (tempTotal + points > mCurrentCoins) {
                        Toast.makeText(this, "Insufficient points", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    selectedDigits.put(digit, points);
                    tvPoints.setText(String.valueOf(points));
                    card.setAlpha(1.0f);
                }
                updateBottomBar();
            });
        }
    }

    /**
     * Recomputes everything from `selectedDigits` rather than tracking deltas, so it stays correct
     * after both adds and removes. With 100 coins and 90 selected, the wallet shows 10.
     */
    private void updateBottomBar() {
        int totalPoints = 0;
        for (int points : selectedDigits.values()) {
            totalPoints += points;
        }
        tvTotalBids.setText(String.valueOf(selectedDigits.size()));
        tvTotalPoints.setText(String.valueOf(totalPoints));
        mWalletBal.setText(String.valueOf(mCurrentCoins - totalPoints));
    }

    /**
     * Builds one bid per selected digit for the session currently in the spinner and asks for
     * confirmation before anything is sent.
     */
    private void submitBids() {
        if (selectedDigits.isEmpty()) {
            Toast.makeText(this, "Please add some bids", Toast.LENGTH_SHORT).show();
            return;
        }

        List<DataPlaying> dataPlayingList = new ArrayList<>();
        // Normalizes the spinner text to "Open" or "Close", the session strings stored in the
        // bids.
        String sessionVal = sessionSpinner.getSelectedItem().toString().equalsIgnoreCase("OPEN") ? "Open" : "Close";

        // `HashMap` iteration order applies, so the bid list need not follow the on-screen card
        // order.
        for (Map.Entry<String, Integer> entry : selectedDigits.entrySet()) {
            String digit = entry.getKey();
            String points = String.valueOf(entry.getValue());
            
            if (sessionVal.equalsIgnoreCase("Open")) {
                // An open bid carries the digit in the fifth argument, and a close bid in the
                // sixth; the other slots are left empty.
                dataPlayingList.add(new DataPlaying(mGameID, "single_digit", "Open", points, digit, "", "", ""));
            } else {
                dataPlayingList.add(new DataPlaying(mGameID, "single_digit", "Close", points, "", digit, "", ""));
            }
        }

        // Use centralized confirmation dialog
        DialogUtility.showBidConfirmationDialog(this, mMarketName, mCurrentCoins, dataPlayingList, () -> {
            // Runs only after the user confirms in the dialog; the JSON array is wrapped between
            // two string resources to form the request body.
            String gsonData = new Gson().toJson(dataPlayingList);
            String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

            // The connectivity check happens after confirmation, so going offline just shows a
            // toast and keeps the selection for another try.
            if (YourService.isOnline(this)) {
                sendBidsToServer(serverData);
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Posts the prepared body with the stored login token; the submit button is re-enabled in both
     * callbacks.
     */
    private void sendBidsToServer(String serverData) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmit).setEnabled(false);
        Call<DataMain> call = ApiClass.getClient().placeBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                // A non-2xx reply or an empty body counts as failure; only a body whose status
                // equals "success" (ignoring case) shows the success dialog.
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        // The activity closes only when the success dialog's callback runs.
                        DialogUtility.showSuccessDialog(SingleDigitBulkActivity.this, () -> finish());
                    } else {
                        // Server-side rejections show the server's own message instead of the
                        // generic text.
                        Toast.makeText(SingleDigitBulkActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SingleDigitBulkActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                // Network or conversion errors leave the selection intact, so the user can submit
                // again.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                Toast.makeText(SingleDigitBulkActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
