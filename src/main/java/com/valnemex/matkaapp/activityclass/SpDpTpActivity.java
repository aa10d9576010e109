/*
 * Turns one entered digit into a bulk set of three-digit "panna" bids and sends the collected list
 * to the server. `addBid` validates the digit and points, and `generateBulkPanas` lists every
 * ordered three-digit combination whose digit sum ends in the chosen digit. That list is filtered
 * by the type `getPanaType` assigns, for each checked box: SP, DP or TP. Each matching pana
 * becomes a `DataPlaying` in `bidList`, which is shared with `PlayingAdapter` for display and
 * per-row deletion. `mTotalPoints` tracks the sum of that list and is kept in step on every add
 * and remove. `submitGame` confirms the list, then serializes and posts it the same way as the
 * other bid screens.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.PlayingAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.responseclass.DataPlaying;
import com.valnemex.matkaapp.shareprefclass.DialogUtility;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpDpTpActivity extends AppCompatActivity {

    private MaterialToolbar mToolbar;
    private TextView toolbarTitle, walletBalance;
    private Spinner sessionSpinner;
    private CheckBox cbSP, cbDP, cbTP;
    private LinearLayout llCheckboxes;
    private EditText etDigits, etPoints;
    private TextView totalBids, totalPoints, tvBidLimits;
    private RecyclerView rvBids;
    private ProgressBar progressBar;

    private String mGameID, mMarketName;
    private boolean mIsOpen = true;

    /**
     * The same list instance is given to `PlayingAdapter`, so changes here must be followed by
     * `notifyDataSetChanged` for the rows to update.
     */
    private List<DataPlaying> bidList = new ArrayList<>();
    private PlayingAdapter playingAdapter;
    private int mCurrentCoins = 0;
    /**
     * Must always equal the sum of points in `bidList`; both the wallet check and the bottom bar
     * rely on it instead of re-summing.
     */
    private int mTotalPoints = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_sp_dp_tp);
        ThemeHelper.applyThemeToViews(this);

        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");
        mIsOpen = getIntent().getBooleanExtra("open", true);

        // `initViews` must run first, because the later setup calls read the view fields it
        // assigns.
        initViews();
        setupData();
        setupToolbar();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        walletBalance = findViewById(R.id.walletBalance);
        sessionSpinner = findViewById(R.id.sessionSpinner);
        cbSP = findViewById(R.id.cbSP);
        cbDP = findViewById(R.id.cbDP);
        cbTP = findViewById(R.id.cbTP);

        llCheckboxes = findViewById(R.id.llCheckboxes);
        llCheckboxes.setVisibility(View.VISIBLE);

        etDigits = findViewById(R.id.etDigits);
        // Limits the digit field to one character, so `addBid` only ever sees a single digit.
        etDigits.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        etPoints = findViewById(R.id.etPoints);

        totalBids = findViewById(R.id.totalBids);
        totalPoints = findViewById(R.id.totalPoints);
        tvBidLimits = findViewById(R.id.tvBidLimits);
        rvBids = findViewById(R.id.rvBids);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnSubmit).setOnClickListener(v -> addBid());
        findViewById(R.id.btnSubmitGame).setOnClickListener(v -> submitGame());

        rvBids.setLayoutManager(new LinearLayoutManager(this));
        // The delete callback subtracts the row's points before removing it, because the index is
        // invalid once the entry is gone.
        playingAdapter = new PlayingAdapter(this, bidList, position -> {
            mTotalPoints -= Integer.parseInt(bidList.get(position).getBid_points());
            bidList.remove(position);
            updateBottomBar();
            playingAdapter.notifyDataSetChanged();
        });
        rvBids.setAdapter(playingAdapter);
    }

    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(v -> finish());
        String gameName = "SP DP TP";

        if (!TextUtils.isEmpty(mMarketName)) {
            toolbarTitle.setText(mMarketName + " - " + gameName);
        } else {
            toolbarTitle.setText(gameName);
        }
        // Enable marquee (text scroll)
        toolbarTitle.setSelected(true);
        
        mToolbar.setTitle(""); // Prevent duplicate titles
    }

    /**
     * Same wallet, limits and spinner setup as the single-digit screen: a decimal balance is
     * truncated, and a parse error gives 0.
     */
    private void setupData() {
        String currentCoinsStr = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(currentCoinsStr)) {
                if (currentCoinsStr.contains(".")) {
                    mCurrentCoins = (int) Double.parseDouble(currentCoinsStr);
                } else {
                    mCurrentCoins = Integer.parseInt(currentCoinsStr);
                }
            }
        } catch (Exception e) {
            mCurrentCoins = 0;
        }

        walletBalance.setText(String.valueOf(mCurrentCoins));

        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (tvBidLimits != null) {
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }

        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        sessionSpinner.setSelection(mIsOpen ? 0 : 1);
    }

    /**
     * Validates the digit and points, expands the digit into panas of the checked types and
     * appends one bid per pana. The amount is charged per pana against the wallet.
     */
    private void addBid() {
        String digitsInput = etDigits.getText().toString().trim();
        String points = etPoints.getText().toString().trim();

        if (TextUtils.isEmpty(digitsInput)) {
            etDigits.setError(getString(R.string.please_enter_digits));
            return;
        }
        if (TextUtils.isEmpty(points)) {
            etPoints.setError(getString(R.string.please_enter_points));
            return;
        }

        int digit = Integer.parseInt(digitsInput);
        int p;
        try {
            p = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            etPoints.setError(getString(R.string.please_enter_points));
            return;
        }
        // Missing limits default to 0 and 99999; if either parse fails, both end as 0 and 99999.
        int minBid = 0, maxBid = 99999;
        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) {
            minBid = 0;
        }

        if (p < minBid || p > maxBid) {
            Toast.makeText(this, "Minimum Bid Points " + minBid + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
            return;
        }

        // Each checked box adds its own pana type, and the three types never overlap, so no pana
        // is added twice in one call. Nothing checked yields an empty list and the toast below.
        List<String> matchingPanas = new ArrayList<>();

        // Generate matching panas based on selected checkboxes
        if (cbSP.isChecked()) matchingPanas.addAll(generateBulkPanas(digit, "single_panna"));
        if (cbDP.isChecked()) matchingPanas.addAll(generateBulkPanas(digit, "double_panna"));
        if (cbTP.isChecked()) matchingPanas.addAll(generateBulkPanas(digit, "triple_panna"));

        if (matchingPanas.isEmpty()) {
            Toast.makeText(this, "No valid Pana found for this digit", Toast.LENGTH_SHORT).show();
            return;
        }

        // Cost is per pana: three matching panas at 10 points need 30. That total, added to the
        // points already listed, must not exceed the balance.
        int totalRequired = p * matchingPanas.size();
        if ((mTotalPoints + totalRequired) > mCurrentCoins) {
            Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
            return;
        }

        String sessionVal = sessionSpinner.getSelectedItem().toString().equalsIgnoreCase("OPEN") ? "Open" : "Close";

        // Open bids carry the pana in the open slot, close bids in the close slot
        for (String pana : matchingPanas) {
            // Each bid's game type comes from the pana itself, so a mixed SP/DP/TP addition yields
            // rows with different types.
            String type = getPanaType(pana);
            if (sessionVal.equalsIgnoreCase("Open")) {
                bidList.add(new DataPlaying(mGameID, type, "Open", points, "", "", pana, ""));
            } else {
                bidList.add(new DataPlaying(mGameID, type, "Close", points, "", "", "", pana));
            }
        }

        // The total and the list grow together here, which keeps `mTotalPoints` equal to the
        // list's sum; the inputs are cleared for the next entry.
        mTotalPoints += totalRequired;
        etDigits.setText("");
        etPoints.setText("");
        updateBottomBar();
        playingAdapter.notifyDataSetChanged();
    }

    /**
     * Lists each three-digit pana whose digit sum ends in `digit` and whose type matches `mode`.
     * The loops use i ≤ j ≤ k over 1..10, so each combination of digits appears exactly once, in
     * ascending order.
     */
    private List<String> generateBulkPanas(int digit, String mode) {
        List<String> result = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            for (int j = i; j <= 10; j++) {
                for (int k = j; k <= 10; k++) {
                    // Treat 10 as 0 so that 0 sorts after 9 in the pana
                    int d1 = (i == 10) ? 0 : i;
                    int d2 = (j == 10) ? 0 : j;
                    int d3 = (k == 10) ? 0 : k;
                    
                    // Only the last digit of the sum counts: for i=1, j=4, k=10 the pana "140"
                    // sums to 5 and matches digit 5.
                    if (((d1 + d2 + d3) % 10) == digit) {
                        String pana = "" + d1 + d2 + d3;
                        String type = getPanaType(pana);
                        if (type.equalsIgnoreCase(mode)) {
                            result.add(pana);
                        }
                    }
                }
            }
        }
        // Triple pannas give exactly one match per digit, because 3×d mod 10 takes each value
        // once: digit 5 gives "555" and digit 1 gives "777".
        return result;
    }

    /**
     * Classifies by repeated digits: all three equal is triple ("777"), all distinct is single
     * ("140"), and anything else is double ("112").
     */
    private String getPanaType(String pana) {
        int d1 = Character.getNumericValue(pana.charAt(0));
        int d2 = Character.getNumericValue(pana.charAt(1));
        int d3 = Character.getNumericValue(pana.charAt(2));
        
        if (d1 == d2 && d2 == d3) return "triple_panna";
        if (d1 != d2 && d2 != d3 && d1 != d3) return "single_panna";
        return "double_panna";
    }

    /**
     * Shows the remaining balance as the wallet minus the listed total; nothing is deducted until
     * the server accepts the bids.
     */
    private void updateBottomBar() {
        totalBids.setText(String.valueOf(bidList.size()));
        totalPoints.setText(String.valueOf(mTotalPoints));
        walletBalance.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    /**
     * Sends the whole list after confirmation; empty lists are refused before the dialog opens.
     */
    private void submitGame() {
        if (bidList.isEmpty()) {
            Toast.makeText(this, "Add at least one bid", Toast.LENGTH_SHORT).show();
            return;
        }

        // Use centralized confirmation dialog
        DialogUtility.showBidConfirmationDialog(this, mMarketName, mCurrentCoins, bidList, () -> {
            // Runs only after the user confirms; the JSON array is wrapped between two string
            // resources to form the request body.
            String gsonData = new Gson().toJson(bidList);
            String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

            if (YourService.isOnline(this)) {
                submitBidsToServer(serverData);
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Disables `btnSubmitGame`, the submit button here, not the `btnSubmit` that adds bids; it is
     * re-enabled in both callbacks.
     */
    private void submitBidsToServer(String serverData) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmitGame).setEnabled(false);
        Call<DataMain> call = ApiClass.getClient().placeBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                // Only a 2xx reply whose body status equals "success" (ignoring case) closes the
                // screen via the success dialog.
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        DialogUtility.showSuccessDialog(SpDpTpActivity.this, () -> finish());
                    } else {
                        Toast.makeText(SpDpTpActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SpDpTpActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                // On a network failure `bidList` is kept, so the same bids can be resent.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                Toast.makeText(SpDpTpActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
