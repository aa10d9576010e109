/*
 * Lets a user place a batch of single or double pana bids for one market by entering a points
 * amount and tapping a digit from 0 to 9. Each tap generates every three-digit pana whose digit
 * sum ends in that digit and adds one bid row per pana to a shared list. It also raises a running
 * points total that is checked against the wallet balance read from preferences. The list backs a
 * RecyclerView whose per-row callback removes a row and lowers the total. Submitting shows a
 * confirmation dialog, serializes the list to JSON and posts it with the login token.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class BulkPanaActivity extends AppCompatActivity {
    private MaterialToolbar mToolbar;
    private TextView mToolbarTitle, mWalletBal;
    private Spinner sessionSpinner;
    private EditText etPoints;
    private GridLayout gridLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Button btnSubmit;
    private TextView tvTotalBids, tvTotalPoints, tvBidLimits;

    private int mMode = 3; // 3 for Single, otherwise Double
    private String mGameID, mMarketName;
    private boolean mIsOpen = true;
    /**
     * Wallet balance parsed once in setupData and not lowered by the shown code, so the displayed
     * remaining balance is computed as this minus mTotalPoints.
     */
    private int mCurrentCoins = 0;
    /**
     * Sum of points across all rows in dataPlayingList: raised by p times the pana count per digit
     * tap and lowered per removed row.
     */
    private int mTotalPoints = 0;

    /**
     * Shared with PlayingAdapter by reference; every add or remove here is followed by
     * notifyDataSetChanged so the list view stays in step.
     */
    private List<DataPlaying> dataPlayingList = new ArrayList<>();
    private PlayingAdapter playingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_bulk_pana);
        ThemeHelper.applyThemeToViews(this);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        // Missing extras default to single mode and the open session; the game ID and market name
        // may be null.
        mMode = getIntent().getIntExtra("mode", 3);
        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");
        mIsOpen = getIntent().getBooleanExtra("open", true);

        // initViews must run first because the later setup steps use the view fields it assigns.
        // setupRecycler creates playingAdapter, which the grid taps use, before any tap can
        // happen.
        initViews();
        setupToolbar();
        setupGrid();
        setupData();
        setupRecycler();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mWalletBal = findViewById(R.id.wallet_bal);
        sessionSpinner = findViewById(R.id.sessionSpinner);
        etPoints = findViewById(R.id.etPoints);
        gridLayout = findViewById(R.id.gridLayout);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvTotalBids = findViewById(R.id.tv_total_bids);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        tvBidLimits = findViewById(R.id.tvBidLimits);

        btnSubmit.setOnClickListener(v -> submitBids());
    }

    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(v -> finish());
        // Mode 3 picks the single pana label; any other value picks double.
        String gameType = getString(mMode == 3 ? R.string.single_pana : R.string.double_pana);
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
                // A decimal balance such as "150.75" is truncated to 150, and any parse error
                // leaves the balance at 0.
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

        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        // Index 0 is OPEN and 1 is CLOSE, matching the order of the sessions array.
        sessionSpinner.setSelection(mIsOpen ? 0 : 1);

        // Load bid limits (Min & Max)
        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (tvBidLimits != null) {
            // A limit that is not stored is shown as 0.
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }
    }

    private void setupGrid() {
        for (int i = 0; i <= 9; i++) {
            final int digit = i;
            Button button = new Button(this);
            button.setText(String.valueOf(i));
            button.setBackgroundColor(ThemeHelper.getPrimaryColor(this));
            button.setTextColor(Color.WHITE);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Width 0 with column weight 1 makes the buttons share each row's width equally; how
            // many fit per row comes from the layout's column count.
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.setMargins(4, 4, 4, 4);
            button.setLayoutParams(params);
            // The loop value is captured in the final variable digit so each button passes its own
            // number.
            button.setOnClickListener(v -> addPanaForDigit(digit));
            gridLayout.addView(button);
        }
    }

    private void addPanaForDigit(int digit) {
        String points = etPoints.getText().toString().trim();
        if (TextUtils.isEmpty(points)) {
            Toast.makeText(this, getString(R.string.please_enter_points), Toast.LENGTH_SHORT).show();
            return;
        }

        // Validate Min/Max range from SharedPreferences
        int p;
        try {
            p = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.please_enter_points), Toast.LENGTH_SHORT).show();
            return;
        }
        // Limits are re-read on every tap; when a limit is not stored, the defaults 0 and 99999
        // apply.
        int minBid = 0, maxBid = 99999;
        
        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) {
            minBid = 0;
        }

        // Both bounds are inclusive: with min 10 and max 5000, 10 and 5000 pass while 9 is
        // rejected.
        if (p < minBid || p > maxBid) {
            Toast.makeText(this, "Minimum Bid Points " + minBid + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
            return;
        }

        String session = sessionSpinner.getSelectedItem().toString();
        
        List<String> panas = generatePanas(digit, mMode);
        // Each generated pana costs p, so p = 10 with 12 panas needs 120 points.
        int totalRequired = p * panas.size();
        
        // Earlier unsent rows count too. With a balance of 500, 400 points pending and a batch of
        // 120, the tap is rejected.
        if (mTotalPoints + totalRequired > mCurrentCoins) {
             Toast.makeText(this, "Insufficient points", Toast.LENGTH_SHORT).show();
             return;
        }

        // For the open session the pana goes in the seventh constructor argument, and for close in
        // the eighth; the other slot is left empty.
        for (String pana : panas) {
            String type = (mMode == 3) ? "single_panna" : "double_panna";
            if (session.equalsIgnoreCase("OPEN")) {
                dataPlayingList.add(new DataPlaying(mGameID, type, "Open", points, "", "", pana, ""));
            } else {
                dataPlayingList.add(new DataPlaying(mGameID, type, "Close", points, "", "", "", pana));
            }
        }
        // The total changes only after every row of the batch has been added, so the bottom bar
        // shows one consistent update.
        mTotalPoints += totalRequired;
        updateBottomBar();
        playingAdapter.notifyDataSetChanged();
        
        // Hide keyboard after adding bid
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPoints.getWindowToken(), 0);
    }

    /**
     * Builds three-digit strings abc, with a from 1 to 9, whose digit sum modulo 10 equals digit,
     * in ascending a, b, c loop order.
     */
    private List<String> generatePanas(int digit, int mode) {
        List<String> result = new ArrayList<>();
        if (mode == 3) { // Single Pana
            for (int a = 1; a <= 9; a++) {
                for (int b = 1; b <= 9; b++) {
                    for (int c = 0; c <= 9; c++) {
                        // Single pana keeps distinct digits that strictly rise, such as 123 (sum
                        // 6), or two rising nonzero digits followed by 0, such as 150 (sum 6); a 0
                        // only ever appears last.
                        if (a != b && a != c && b != c && (a < b && b < c || (c == 0 && a < b))) {
                            if ((a + b + c) % 10 == digit) {
                                result.add("" + a + b + c);
                            }
                        }
                    }
                }
            }
        } else { // Double Pana
            for (int a = 1; a <= 9; a++) {
                for (int b = 0; b <= 9; b++) {
                    for (int c = 0; c <= 9; c++) {
                        // Double pana accepts exactly one repeated pair: aab with b greater (112),
                        // a00 (100), aa0 (110), or abb with b greater (122). Because a is at least
                        // 1, a triple such as 111 matches none of the four cases.
                        if (((a == b && b < c) || (b == 0 && c == 0) || (a == b && c == 0) || (a < b && b == c))) {
                            // For digit 2 this keeps 110, 200 and 228, since 12 mod 10 is 2.
                            if ((a + b + c) % 10 == digit) {
                                result.add("" + a + b + c);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        playingAdapter = new PlayingAdapter(this, dataPlayingList, position -> {
            // The row's bid points are parsed and subtracted before the row is removed by
            // position, because the position would point elsewhere after removal.
            mTotalPoints -= Integer.parseInt(dataPlayingList.get(position).getBid_points());
            dataPlayingList.remove(position);
            updateBottomBar();
            playingAdapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(playingAdapter);
    }

    private void updateBottomBar() {
        tvTotalBids.setText(String.valueOf(dataPlayingList.size()));
        tvTotalPoints.setText(String.valueOf(mTotalPoints));
        // Shows the balance left after pending bids; for example, 500 coins with 120 pending shows
        // 380.
        mWalletBal.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    private void submitBids() {
        if (dataPlayingList.isEmpty()) {
            Toast.makeText(this, "Please add some bids", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is given the full unsent balance, the list, and a lambda that holds the
        // sending step.
        DialogUtility.showBidConfirmationDialog(this, mMarketName, mCurrentCoins, dataPlayingList, () -> {
            String gsonData = new Gson().toJson(dataPlayingList);
            // The JSON array is wrapped between two string resources to form the request body.
            String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);
            
            // The offline check runs after confirmation and leaves the list untouched, so the user
            // can submit again.
            if (YourService.isOnline(this)) {
                sendBidsToServer(serverData);
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendBidsToServer(String serverData) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        btnSubmit.setEnabled(false);
        // The login token from preferences is sent with the wrapped payload; enqueue runs the call
        // in the background, and Retrofit delivers the callbacks on the main thread, where they
        // update views.
        Call<DataMain> call = ApiClass.getClient().placeBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(@NonNull Call<DataMain> call, @NonNull Response<DataMain> response) {
                // The spinner is hidden on every response.
                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                // An HTTP error or an empty body shows a generic failure, while a body whose
                // status is not success shows the server's own message.
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        // On success the list is not cleared here; the activity finishes from the
                        // success dialog's callback.
                        DialogUtility.showSuccessDialog(BulkPanaActivity.this, () -> finish());
                    } else {
                        Toast.makeText(BulkPanaActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BulkPanaActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataMain> call, @NonNull Throwable t) {
                // Network or conversion failures re-enable submit so the same list can be sent
                // again.
                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                Toast.makeText(BulkPanaActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
