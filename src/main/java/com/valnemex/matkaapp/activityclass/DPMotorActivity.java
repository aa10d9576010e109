/*
 * Lets a user pick a session, enter digits and points, and turns the digits into a set of
 * double-panna bids held in a list that a RecyclerView shows. bidList and mTotalPoints are shared
 * state: adding bids and removing a row both change them together, and updateBottomBar then shows
 * the count, the point total and the wallet minus that total. Submitting serializes the whole list
 * with Gson, wraps it in two string resources, asks for confirmation, and posts it through
 * Retrofit with the login token. The screen closes only when the server answers with a "success"
 * status.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.PlayingAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.responseclass.DataPlaying;
import com.valnemex.matkaapp.shareprefclass.MBSFragment;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DPMotorActivity extends AppCompatActivity {

    private TextView tvBidLimits;
    private TextView toolbarTitle, walletBalance, totalBids, totalPoints;
    private Spinner sessionSpinner;
    private EditText etDigits, etPoints;
    
    private List<DataPlaying> bidList = new ArrayList<>();
    private PlayingAdapter playingAdapter;
    
    /**
     * Wallet snapshot read once in setupData. Staged bids are not deducted from it; the display
     * subtracts mTotalPoints instead.
     */
    private int mCurrentCoins = 0;
    /**
     * Sum of points across every staged bid. It must match bidList, because the removal callback
     * subtracts the removed row's points.
     */
    private int mTotalPoints = 0;
    
    private String mGameID;
    private String mMarketName;
    /**
     * Chooses the default spinner entry: true selects OPEN and false selects CLOSE.
     */
    private boolean mIsOpen = true;
    private ProgressBar progressBar;
    private MaterialToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_motor);
        ThemeHelper.applyThemeToViews(this);
        
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");
        mIsOpen = getIntent().getBooleanExtra("open", true);
        
        // initViews must run first, because setupData and setupToolbar write into the views it
        // looks up.
        initViews();
        setupData();
        setupToolbar();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        walletBalance = findViewById(R.id.walletBalance);
        sessionSpinner = findViewById(R.id.sessionSpinner);
        etDigits = findViewById(R.id.etDigits);
        etPoints = findViewById(R.id.etPoints);
        totalBids = findViewById(R.id.totalBids);
        totalPoints = findViewById(R.id.totalPoints);
        tvBidLimits = findViewById(R.id.tvBidLimits);
        RecyclerView rvBidsView = findViewById(R.id.rvBids);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnAdd).setOnClickListener(v -> addBid());
        findViewById(R.id.btnSubmitGame).setOnClickListener(v -> submitGame());

        rvBidsView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given bidList itself, so changes made here only appear after
        // notifyDataSetChanged.
        playingAdapter = new PlayingAdapter(this, bidList, position -> {
            // The points are parsed back from the stored string before the row is removed. Reading
            // them after the removal would read the wrong index.
            mTotalPoints -= Integer.parseInt(bidList.get(position).getBid_points());
            bidList.remove(position);
            updateBottomBar();
            playingAdapter.notifyDataSetChanged();
        });
        rvBidsView.setAdapter(playingAdapter);
    }

    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(v -> finish());
        // If the market name is missing or empty, the title falls back to just "DP MOTOR Board".
        String gameType = "DP MOTOR";
        if (!TextUtils.isEmpty(mMarketName)) {
            toolbarTitle.setText(mMarketName + " - " + gameType + " Board");
        } else {
            toolbarTitle.setText(gameType + " Board");
        }
        toolbarTitle.setSelected(true);
        mToolbar.setTitle("");
    }

    private void setupData() {
        // Wallet balance
        String currentCoinsStr = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(currentCoinsStr)) {
                // A decimal balance is truncated, not rounded. For example, "150.75" becomes 150.
                // Any parse error leaves a balance of 0.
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

        // Bid limits
        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (tvBidLimits != null) {
            // These values are shown as stored. A null limit is displayed as "0".
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }

        // session spinner
        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        sessionSpinner.setSelection(mIsOpen ? 0 : 1);
    }

    private void addBid() {
        String digits = etDigits.getText().toString().trim();
        String points = etPoints.getText().toString().trim();

        if (TextUtils.isEmpty(digits)) {
            Toast.makeText(this, getString(R.string.please_enter_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(points)) {
            etPoints.setError(getString(R.string.please_enter_points));
            return;
        }

        // Validate points against min/max
        int p;
        try {
            p = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            etPoints.setError(getString(R.string.please_enter_points));
            return;
        }
        // Defaults apply when a limit is missing. If parsing fails, min drops back to 0, and max
        // keeps whatever it held before the failure.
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

        // Generate DP Motor Pannas from Digits
        List<String> matchingPanas = generateGroupPanas(digits);

        if (matchingPanas.isEmpty()) {
            Toast.makeText(this, "Minimum 2 digits required for DP Motor", Toast.LENGTH_SHORT).show();
            return;
        }

        // The check counts points already staged, so adding several times cannot exceed the wallet
        // snapshot. Nothing is added if the check fails.
        int totalRequired = p * matchingPanas.size();
        if (mTotalPoints + totalRequired > mCurrentCoins) {
            Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
            return;
        }

        String sessionVal = sessionSpinner.getSelectedItem().toString().equalsIgnoreCase("OPEN") ? "Open" : "Close";

        // Every generated panna becomes its own bid with the same points. For Open the panna goes
        // in the seventh constructor argument and for Close in the eighth, with the other left
        // empty.
        for (String pana : matchingPanas) {
            if (sessionVal.equalsIgnoreCase("Open")) {
                bidList.add(new DataPlaying(mGameID, "double_panna", "Open", points, "", "", pana, ""));
            } else {
                bidList.add(new DataPlaying(mGameID, "double_panna", "Close", points, "", "", "", pana));
            }
        }

        // The inputs are cleared only after a successful add, so a rejected entry stays on screen
        // for editing.
        mTotalPoints += totalRequired;
        etDigits.setText("");
        etPoints.setText("");
        
        updateBottomBar();
        playingAdapter.notifyDataSetChanged();
    }

    /**
     * Builds every distinct panna made of one entered digit taken twice plus a different entered
     * digit. For example, "123" yields 112, 113, 122, 223, 133, 233. A single digit, or digits
     * that are all equal such as "11", give an empty list because each pair is skipped when both
     * digits match.
     */
    private List<String> generateGroupPanas(String digitsInput) {
        List<String> result = new ArrayList<>();
        int[] digits = new int[digitsInput.length()];
        for(int i=0; i<digitsInput.length(); i++){
            digits[i] = Character.getNumericValue(digitsInput.charAt(i));
        }
        
        // Each double panna repeats one entered digit and adds a different one
        for(int i=0; i<digits.length; i++){
            for(int j=0; j<digits.length; j++){
                if(i!=j){
                    int first = digits[i];
                    int second = digits[i];
                    int third = digits[j];
                    if(first!=third){
                        String pana = sortPana(first, second, third);
                        // Repeated input digits would produce the same panna again. The contains
                        // check keeps each one only once while preserving the order in which they
                        // were first found.
                        if(!result.contains(pana)){
                            result.add(pana);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A three-element bubble sort that treats 0 as 10, so zeros sort last. For example, (0,0,5)
     * becomes {0,5,0} after the first pass and {5,0,0} after the second, returning "500".
     */
    private String sortPana(int a, int b, int c) {
        int[] arr = {a, b, c};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2 - i; j++) {
                int val1 = arr[j] == 0 ? 10 : arr[j];
                int val2 = arr[j + 1] == 0 ? 10 : arr[j + 1];
                if (val1 > val2) {
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
        // The empty string in front forces string concatenation instead of adding the ints
        // together.
        return "" + arr[0] + arr[1] + arr[2];
    }

    private void updateBottomBar() {
        totalBids.setText(String.valueOf(bidList.size()));
        totalPoints.setText(String.valueOf(mTotalPoints));
        // The balance shown is the remaining spendable amount. mCurrentCoins itself is never
        // lowered here.
        walletBalance.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    private void submitGame() {
        if (bidList.isEmpty()) {
            Toast.makeText(this, "Add at least one bid", Toast.LENGTH_SHORT).show();
            return;
        }

        // The entire list is sent as one request. The two resources supply whatever text the
        // endpoint expects around the JSON array.
        String gsonData = new Gson().toJson(bidList);
        String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

        MBSFragment mbsFragment = new MBSFragment(new MBSFragment.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                // Connectivity is checked only after the user confirms, so a dialog can still open
                // while offline.
                if (YourService.isOnline(DPMotorActivity.this)) {
                    submitBidsToServer(serverData);
                } else {
                    Toast.makeText(DPMotorActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mbsFragment.show(getSupportFragmentManager(), "MBSFragment");
    }

    private void submitBidsToServer(String serverData) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmitGame).setEnabled(false);
        Call<DataMain> call = ApiClass.getClient().placeBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                // Re-enabled in both callbacks, so the button comes back whether the call
                // succeeds, gets a non-2xx reply, or fails.
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    // A 2xx reply with another status keeps the screen and bids in place and shows
                    // the server's message. Only "success", in any letter case, closes the
                    // activity.
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        Toast.makeText(DPMotorActivity.this, "Bids submitted successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(DPMotorActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DPMotorActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                // Network or conversion errors end up here. The staged bids are kept so the user
                // can submit again.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                Toast.makeText(DPMotorActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
