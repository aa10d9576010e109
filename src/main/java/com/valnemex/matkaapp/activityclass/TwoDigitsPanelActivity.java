/*
 * Builds a list of pana bids from two entered digits and a point amount, then submits the whole
 * list to the server. Pressing add checks the digits and points against the saved bid limits and
 * the remaining balance. It then expands the two digits into every three-digit pana that contains
 * them and appends one row per pana to the list shown by the adapter. mTotalPoints tracks the
 * points held by the list: adding rows and removing a row both update it, and updateBottomBar
 * derives the shown balance from it. Submitting serialises the list to JSON, asks for confirmation
 * and posts it, and only a success reply closes the screen.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.text.InputFilter;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwoDigitsPanelActivity extends AppCompatActivity {

    private MaterialToolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mWalletBal;
    private Spinner sessionSpinner;
    private EditText etDigits;
    private EditText etPoints;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvTotalBids;
    private TextView tvTotalPoints;
    private TextView tvBidLimits;

    private PlayingAdapter playingAdapter;
    /**
     * Handed to PlayingAdapter; each change made to it here is followed by notifyDataSetChanged.
     */
    private List<DataPlaying> dataPlayingList = new ArrayList<>();
    private String mGameID;
    private String mMarketName;
    /**
     * Wallet balance parsed once in setupData. Queuing bids never changes it; the shown balance is
     * this minus mTotalPoints.
     */
    private int mCurrentCoins = 0;
    /**
     * Sum of the points of every row in dataPlayingList, kept in step by addTwoDigitsBids and the
     * row removal callback.
     */
    private int mTotalPoints = 0;
    /**
     * From the "open" extra, defaulting to true; it picks the session the spinner starts on.
     */
    private boolean mIsOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_two_digits_panel);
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
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mWalletBal = findViewById(R.id.wallet_bal);
        sessionSpinner = findViewById(R.id.sessionSpinner);
        etDigits = findViewById(R.id.etDigits);
        // Caps typing at two characters; addTwoDigitsBids still requires exactly two after
        // trimming.
        etDigits.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        etPoints = findViewById(R.id.etPoints);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvTotalBids = findViewById(R.id.tv_total_bids);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        tvBidLimits = findViewById(R.id.tvBidLimits);

        findViewById(R.id.btnAdd).setOnClickListener(v -> addTwoDigitsBids());
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submitBids());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Removal callback: it subtracts the row's points from the running total before dropping
        // the row, so the total, the bid count and the shown balance follow the list.
        playingAdapter = new PlayingAdapter(this, dataPlayingList, position -> {
            mTotalPoints -= Integer.parseInt(dataPlayingList.get(position).getBid_points());
            dataPlayingList.remove(position);
            updateBottomBar();
            playingAdapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(playingAdapter);
    }

    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(v -> finish());
        String gameType = getString(R.string.two_digits_panel);
        if (!TextUtils.isEmpty(mMarketName)) {
            mToolbarTitle.setText(mMarketName + " - " + gameType + " Board");
        } else {
            mToolbarTitle.setText(gameType + " Board");
        }
        mToolbarTitle.setSelected(true);
        mToolbar.setTitle("");
    }

    private void setupData() {
        String coins = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(coins)) {
                // A decimal balance is truncated, so "150.75" becomes 150. A balance that fails to
                // parse leaves the wallet at 0.
                if (coins.contains(".")) {
                    mCurrentCoins = (int) Double.parseDouble(coins);
                } else {
                    mCurrentCoins = Integer.parseInt(coins);
                }
            }
        } catch (Exception e) {
            mCurrentCoins = 0;
        }
        mWalletBal.setText(String.valueOf(mCurrentCoins));

        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        // addTwoDigitsBids checks each pana's points against these limits.
        if (tvBidLimits != null) {
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }

        // Order matters: the selection below uses index 0 for OPEN and 1 for CLOSE.
        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);

        // Auto-select session based on market status
        sessionSpinner.setSelection(mIsOpen ? 0 : 1);
    }

    /**
     * Checks run in this order: exactly two characters, non-empty numeric points, points within
     * the saved min and max (0 and 99999 when unset), then the total cost against the remaining
     * balance. Any failure shows a toast and adds nothing.
     */
    private void addTwoDigitsBids() {
        String digitsInput = etDigits.getText().toString().trim();
        String ptsInput = etPoints.getText().toString().trim();

        if (digitsInput.length() != 2) {
            Toast.makeText(this, "Please enter 2 digits", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(ptsInput)) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }

        int points;
        try {
            points = Integer.parseInt(ptsInput);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }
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
        List<String> generatedPanas = generateTwoDigitPanas(digitsInput);
        
        // Every generated pana is bid at the full entered points, so 5 points on 10 panas needs
        // 50. A long, so a large entry can't wrap negative and pass the balance check.
        long totalPointsNeeded = (long) points * generatedPanas.size();
        
        if (mTotalPoints + totalPointsNeeded > mCurrentCoins) {
            Toast.makeText(this, "Insufficient points", Toast.LENGTH_SHORT).show();
            return;
        }

        // Spinner text is turned into "Open" or "Close", the session strings stored in each bid.
        String selectedSession = sessionSpinner.getSelectedItem().toString().equalsIgnoreCase("OPEN") ? "Open" : "Close";

        // One row per pana, each at the full entered points. Open bids carry the pana in the
        // seventh constructor argument and Close bids in the eighth, with the other one left
        // empty.
        for (String pana : generatedPanas) {
            String type = getPanaType(pana);
            if (selectedSession.equalsIgnoreCase("Open")) {
                dataPlayingList.add(new DataPlaying(mGameID, type, "Open", ptsInput, "", "", pana, ""));
            } else {
                dataPlayingList.add(new DataPlaying(mGameID, type, "Close", ptsInput, "", "", "", pana));
            }
        }

        mTotalPoints += totalPointsNeeded;
        // Inputs are cleared only after rows are added, so a rejected entry stays in the fields
        // for editing.
        etDigits.setText("");
        etPoints.setText("");
        etDigits.requestFocus();
        updateBottomBar();
        playingAdapter.notifyDataSetChanged();
    }

    /**
     * Each pana is the two entered digits plus one z from 0 to 9, sorted by sortPana. For two
     * decimal digits each z gives a different digit multiset, so ten panas result: "12" gives 112,
     * 122, 123 and so on up to 129, plus 120.
     */
    private List<String> generateTwoDigitPanas(String digits) {
        Set<String> resultSet = new HashSet<>();
        int d1 = Character.getNumericValue(digits.charAt(0));
        int d2 = Character.getNumericValue(digits.charAt(1));

        for (int z = 0; z <= 9; z++) {
            resultSet.add(sortPana(d1, d2, z));
        }

        List<String> resultList = new ArrayList<>(resultSet);
        // Orders by getPanaValue, so panas holding 0 go last. For example, "120" keys to 1210,
        // which is above "129" at 129, so "12" yields 112, 122, …, 129, 120.
        Collections.sort(resultList, (p1, p2) -> {
            int v1 = getPanaValue(p1);
            int v2 = getPanaValue(p2);
            return Integer.compare(v1, v2);
        });

        return resultList;
    }

    // Sort key where 0 ranks as 10, matching the digit order used in sortPana
    private int getPanaValue(String pana) {
        StringBuilder sb = new StringBuilder();
        for (char c : pana.toCharArray()) {
            int v = Character.getNumericValue(c);
            sb.append(v == 0 ? 10 : v);
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * Three-element bubble sort in two passes that compares 0 as 10, so 0 goes after 9. Trace (1,
     * 0, 2): the first pass swaps 0 and 2, the second changes nothing, and the result is "120",
     * not "012".
     */
    private String sortPana(int a, int b, int c) {
        int[] arr = {a, b, c};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2 - i; j++) {
                int v1 = (arr[j] == 0) ? 10 : arr[j];
                int v2 = (arr[j + 1] == 0) ? 10 : arr[j + 1];
                if (v1 > v2) {
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
        return "" + arr[0] + arr[1] + arr[2];
    }

    /**
     * All three digits equal gives triple ("111"), any two equal gives double ("112" or "121"),
     * and anything else gives single ("123").
     */
    private String getPanaType(String pana) {
        int a = Character.getNumericValue(pana.charAt(0));
        int b = Character.getNumericValue(pana.charAt(1));
        int c = Character.getNumericValue(pana.charAt(2));
        if (a == b && b == c) return "triple_panna";
        if (a == b || b == c || a == c) return "double_panna";
        return "single_panna";
    }

    /**
     * The balance shown is the wallet minus the points already queued; the stored balance itself
     * is left unchanged.
     */
    private void updateBottomBar() {
        tvTotalBids.setText(String.valueOf(dataPlayingList.size()));
        tvTotalPoints.setText(String.valueOf(mTotalPoints));
        mWalletBal.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    /**
     * Nothing is sent until the MBSFragment confirm callback fires, and then only if YourService
     * reports a connection.
     */
    private void submitBids() {
        if (dataPlayingList.isEmpty()) {
            Toast.makeText(this, "Please add some bids", Toast.LENGTH_SHORT).show();
            return;
        }

        Gson gson = new Gson();
        String jsonBids = gson.toJson(dataPlayingList);
        // The JSON array is placed between two string resources to form the request body.
        final String data = getString(R.string.bids_api_open) + jsonBids + getString(R.string.bids_api_close);

        MBSFragment mbsFragment = new MBSFragment(new MBSFragment.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                if (YourService.isOnline(TwoDigitsPanelActivity.this)) {
                    sendBidsToServer(data);
                } else Toast.makeText(TwoDigitsPanelActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
        mbsFragment.show(getSupportFragmentManager(), "MBSFragment");
    }

    private void sendBidsToServer(String data) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmit).setEnabled(false);
        // Sends the login token with the wrapped bids; the outcome arrives on one of the two
        // callbacks below.
        Call<DataMain> call = ApiClass.getClient().placeBid(SharPrefClass.getLoginToken(this), data);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                // Both callbacks hide the progress bar and re-enable submit, so a failed send can
                // be retried with the same list.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    // Only a "success" status closes the screen. Other statuses show the server
                    // message and keep the bids for another attempt.
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        Toast.makeText(TwoDigitsPanelActivity.this, "Bids submitted successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else Toast.makeText(TwoDigitsPanelActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                } else Toast.makeText(TwoDigitsPanelActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                Toast.makeText(TwoDigitsPanelActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
