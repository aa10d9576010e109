/*
 * Lets the user build an SP Motor bid list from typed digits and send it to the server. Each add
 * turns the digits into every sorted three-distinct-digit pana and adds one single_panna entry per
 * pana, each costing the entered points. mCurrentCoins is the stored wallet and mTotalPoints the
 * sum of listed bids; the bottom bar shows their difference. Submitting serializes the list to
 * JSON, asks for confirmation in MBSFragment, checks the connection, then posts it and closes the
 * screen on a success status.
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

public class SPMotorActivity extends AppCompatActivity {

    private TextView toolbarTitle, walletBalance, totalBids, totalPoints, tvBidLimits;
    private Spinner sessionSpinner;
    private EditText etDigits, etPoints;
    private PlayingAdapter playingAdapter;
    private List<DataPlaying> bidList = new ArrayList<>();
    private String mGameID, mMarketName;
    /**
     * mCurrentCoins is read once from preferences and is not lowered while bids are added;
     * mTotalPoints holds what the pending list would spend, and both feed the balance check and
     * the displayed remaining balance.
     */
    private int mCurrentCoins = 0, mTotalPoints = 0;
    private ProgressBar progressBar;
    private MaterialToolbar mToolbar;

    private boolean mIsOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply theme before setting content view
        ThemeHelper.applyThemeToActivity(this);
        // The theme call comes before this so the inflated views use the themed activity.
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

        // initViews must run before setupData, since setupData writes to the wallet, limit and
        // spinner views it looks up.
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
        RecyclerView rvBids = findViewById(R.id.rvBids);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnAdd).setOnClickListener(v -> addBid());
        findViewById(R.id.btnSubmitGame).setOnClickListener(v -> submitGame());

        rvBids.setLayoutManager(new LinearLayoutManager(this));
        // Each list entry holds the points of a single pana, so removing one subtracts just that
        // amount; addBid added points times the pana count, so removing all of a group's entries
        // brings the total back. The string parses because addBid only stores trimmed text that
        // already parsed as an int.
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
        String gameType = "SP MOTOR";
        if (!TextUtils.isEmpty(mMarketName))
            toolbarTitle.setText(mMarketName + " - " + gameType + " Board");
        else
            toolbarTitle.setText(gameType + " Board");
        toolbarTitle.setSelected(true);
        mToolbar.setTitle("");
    }

    private void setupData() {
        String currentCoinsStr = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(currentCoinsStr)) {
                // A decimal balance is truncated, so "150.75" becomes 150; anything unparsable
                // leaves the wallet at 0.
                if (currentCoinsStr.contains("."))
                    mCurrentCoins = (int) Double.parseDouble(currentCoinsStr);
                else mCurrentCoins = Integer.parseInt(currentCoinsStr);
            }
        } catch (Exception e) {
            mCurrentCoins = 0;
        }
        walletBalance.setText(String.valueOf(mCurrentCoins));

        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        
        if (tvBidLimits != null) {
            // A limit missing from preferences is shown as 0 here, while addBid falls back to 0
            // and 99999.
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }

        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        // Index 0 for OPEN and 1 for CLOSE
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

        int bidPoints;
        try {
            bidPoints = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            etPoints.setError(getString(R.string.please_enter_points));
            return;
        }

        // If either limit fails to parse, the minimum falls back to 0 and the maximum stays 99999,
        // because the maximum is assigned only after the minimum parses.
        int minLimit = 0, maxLimit = 99999;
        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minLimit = Integer.parseInt(min);
            if (max != null) maxLimit = Integer.parseInt(max);
        } catch (Exception ignored) {
            minLimit = 0;
        }

        if (bidPoints < minLimit || bidPoints > maxLimit) {
            Toast.makeText(this, "Minimum Bid Points " + minLimit + " and Maximum Bid Points " + maxLimit, Toast.LENGTH_SHORT).show();
            return;
        }

        // Fewer than three characters, or fewer than three different digits, give an empty list
        // and the bid is refused.
        List<String> matchingPanas = generateGroupPanas(digits);

        if (matchingPanas.isEmpty()) {
            Toast.makeText(this, "Minimum 3 unique digits required for SP Motor", Toast.LENGTH_SHORT).show();
            return;
        }

        // The entered points apply to each pana. For example, 10 points on "1234" makes four panas
        // (123, 124, 134, 234), needing 40, and the bid is refused if the points already listed
        // plus 40 exceed the wallet.
        int totalRequired = bidPoints * matchingPanas.size();
        if (mTotalPoints + totalRequired > mCurrentCoins) {
            Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
            return;
        }

        String sessionVal = sessionSpinner.getSelectedItem().toString().equalsIgnoreCase("OPEN") ? "Open" : "Close";

        // The pana goes in the open slot or the close slot of DataPlaying depending on the
        // session, and the other slot is left empty.
        for (String pana : matchingPanas) {
            if (sessionVal.equalsIgnoreCase("Open"))
                bidList.add(new DataPlaying(mGameID, "single_panna", "Open", points, "", "", pana, ""));
            else
                bidList.add(new DataPlaying(mGameID, "single_panna", "Close", points, "", "", "", pana));
        }

        // The fields are cleared only after every entry is added, so a refused bid keeps the
        // user's input.
        mTotalPoints += totalRequired;
        etDigits.setText("");
        etPoints.setText("");
        updateBottomBar();
        playingAdapter.notifyDataSetChanged();
    }

    // SP Motor - All Panas containing the digits with ascending sort
    private List<String> generateGroupPanas(String digitsInput) {
        // Triples are picked by position with i < j < k, so each choice of three characters is
        // tried once. Repeated digits can yield the same pana more than once, and the contains
        // check keeps only the first. For example, "1223" gives only "123": (1,2,2) and (2,2,3)
        // are skipped, and the second (1,2,3) is a duplicate.
        List<String> matchingPanas = new ArrayList<>();

        // Convert digits input to integer array
        int[] digits = new int[digitsInput.length()];
        for (int i = 0; i < digitsInput.length(); i++) {
            digits[i] = Character.getNumericValue(digitsInput.charAt(i));
        }

        // Generate all possible 3-digit combinations from input digits
        for (int i = 0; i < digits.length; i++) {
            for (int j = i + 1; j < digits.length; j++) {
                for (int k = j + 1; k < digits.length; k++) {
                    int d1 = digits[i];
                    int d2 = digits[j];
                    int d3 = digits[k];

                    // All digits must be different
                    if (d1 == d2 || d2 == d3 || d1 == d3) continue;

                    // Sort ascending (0 counts as 10 for sorting)
                    String sortedPana = sortPana(d1, d2, d3);
                    if (!matchingPanas.contains(sortedPana)) {
                        matchingPanas.add(sortedPana);
                    }
                }
            }
        }

        return matchingPanas;
    }

    // Helper: Sort panas in ascending order (0 counts as 10)
    private String sortPana(int d1, int d2, int d3) {
        // Three elements need only two passes of adjacent swaps. Zero compares as 10 so it sorts
        // last, so 0, 5, 2 becomes "250".
        int[] arr = {d1, d2, d3};
        
        // Bubble sort with 0 treated as 10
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
        
        return "" + arr[0] + arr[1] + arr[2];
    }

    private void updateBottomBar() {
        totalBids.setText(String.valueOf(bidList.size()));
        totalPoints.setText(String.valueOf(mTotalPoints));
        // The shown balance is the stored wallet minus the points already listed, not the server
        // balance.
        walletBalance.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    private void submitGame() {
        if (bidList.isEmpty()) {
            Toast.makeText(this, "Add at least one bid", Toast.LENGTH_SHORT).show();
            return;
        }
        String gsonData = new Gson().toJson(bidList);
        // The JSON array is placed between the two string resources to form the request body sent
        // as the bid data.
        String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

        MBSFragment mbsFragment = new MBSFragment(new MBSFragment.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                // The connection is checked only after the user confirms, so a dialog can be
                // confirmed offline and only the toast appears.
                if (YourService.isOnline(SPMotorActivity.this))
                    submitBidsToServer(serverData);
                else
                    Toast.makeText(SPMotorActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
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
                // Both callbacks re-enable the button, so the user can retry after an error
                // status, an HTTP error or a network failure.
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        Toast.makeText(SPMotorActivity.this, "Bids submitted successfully", Toast.LENGTH_SHORT).show();
                        // The screen closes only on a "success" status; any other status shows the
                        // server's message and keeps the list so it can be sent again.
                        finish();
                    } else {
                        Toast.makeText(SPMotorActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SPMotorActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                Toast.makeText(SPMotorActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
