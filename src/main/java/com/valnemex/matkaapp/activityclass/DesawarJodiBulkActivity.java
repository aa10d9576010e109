/*
 * Takes single jodi bids in bulk: the user sets the points once, then each two-character entry in
 * the jodi field adds a bid automatically through a TextWatcher. Bids are held as DataPlaying rows
 * for PlayingAdapter, and totalCoins, the sum of queued points, is checked against currentCoins;
 * setToolBarTitle shows the remaining balance in both the wallet text and a toolbar menu item.
 * Confirming through DialogUtility converts the rows to DataDesawarBid, serializes them with Gson
 * and posts them through the API client. On success the remaining balance is saved as the
 * customer's coins. A connectivity receiver is registered on resume and restart and unregistered
 * on pause.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.PlayingAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataDesawarBid;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.responseclass.DataPlaying;
import com.valnemex.matkaapp.shareprefclass.DialogUtility;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DesawarJodiBulkActivity extends AppCompatActivity {

    private TextView toolbar_title;
    private MaterialToolbar toolbar;
    /**
     * The plain text of this item's title is saved as the wallet balance after a successful
     * submit, so it has to hold just the number.
     */
    private MenuItem coins;
    private TextView wallet_bal,mtvBidLimits;
    private MaterialAutoCompleteTextView input_jodi;
    private TextInputEditText etPoints;

    private RecyclerView recyclerView;
    private PlayingAdapter playingAdapter;
    private List<DataPlaying> dataPlayingList = new ArrayList<>();
    /**
     * totalCoins is the sum of queued points and currentCoins is the balance when the screen
     * opened; the balance shown is currentCoins - totalCoins.
     */
    private int totalCoins = 0;
    private int currentCoins = 0;

    private MaterialTextView mtv_total_coins, mtv_total_bids;
    private LinearLayout ll_bid_bottom;

    private String gameId;
    private String marketName;
    private ProgressBar progressBar;
    private MaterialTextView dataConText;
    /**
     * This filter holds the "checkingInternet" action that Utility.registerReceiver is given in
     * onResume and onRestart.
     */
    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_desawar_jodi_bulk);
        ThemeHelper.applyThemeToViews(this);

        // Apply dark header color to status bar
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        // initViews must run first because loadData writes to wallet_bal and mtvBidLimits.
        // setupToolbar follows loadData because it reads marketName.
        initViews();
        loadData();
        setupToolbar();
        setupRecycler();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        wallet_bal = findViewById(R.id.wallet_bal);
        input_jodi = findViewById(R.id.input_jodi);
        etPoints = findViewById(R.id.etPoints);
        mtv_total_coins = findViewById(R.id.mtv_total_coins);
        mtv_total_bids = findViewById(R.id.tv_total_bids);
        mtvBidLimits = findViewById(R.id.tvBidLimits);

        recyclerView = findViewById(R.id.recyclerView);
        ll_bid_bottom = findViewById(R.id.ll_bid_bottom);
        progressBar = findViewById(R.id.progressBar);
        dataConText = findViewById(R.id.dataConText);

        if (toolbar != null) {
            // The coins item is made visible to show the balance, and the purse item is disabled
            // so it takes no taps on this screen.
            toolbar.inflateMenu(R.menu.menu_purse);
            coins = toolbar.getMenu().findItem(R.id.coins);
            if (coins != null) coins.setVisible(true);
            MenuItem mPurse = toolbar.getMenu().findItem(R.id.purse);
            if (mPurse != null) mPurse.setEnabled(false);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }

        // A bid is added as soon as the jodi text reaches two characters. addBulkBid clears the
        // field, which fires afterTextChanged again with length 0, so this does not loop.
        input_jodi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 2) {
                    // If the points are empty, the two characters stay in the field and nothing is
                    // added. Typing a third character gives length 3, which also adds nothing.
                    if (!TextUtils.isEmpty(etPoints.getText().toString().trim())) {
                        // The suggestion list is closed because the field is about to be cleared.
                        input_jodi.dismissDropDown();
                        addBulkBid();
                    }
                }
            }
        });

        // Points are focused first because a jodi only turns into a bid once points are present.
        etPoints.requestFocus();
    }

    private void loadData() {
        new Utility(dataConText);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");
        Intent serviceIntent = new Intent(this, YourService.class);
        // The service is started here, and the receiver for its action is registered later in
        // onResume.
        startService(serviceIntent);

        gameId = getIntent().getStringExtra("games");
        marketName = getIntent().getStringExtra("market_name");

        String coinsStr = SharPrefClass.getCustomerCoins(this);
        try {
            // "250.75" truncates to 250. A null value leaves 0, and an empty or unparsable value
            // drops to 0 in the catch.
            if (coinsStr != null && coinsStr.contains(".")) {
                currentCoins = (int) Double.parseDouble(coinsStr);
            } else if (coinsStr != null) {
                currentCoins = Integer.parseInt(coinsStr);
            }
        } catch (Exception e) { currentCoins = 0; }

        // The full balance is shown at load; the coins item exists because initViews ran earlier.
        setToolBarTitle(currentCoins);

        // Fetch Min/Max Bid Sum
        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (mtvBidLimits != null) {
            mtvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }
    }

    private void setupToolbar() {
        String gameType = "Jodi Bulk";
        if (toolbar_title != null) {
            if (marketName != null && !marketName.isEmpty()) {
                toolbar_title.setText(marketName + " - " + gameType);
            } else {
                toolbar_title.setText(gameType);
            }
            toolbar_title.setSelected(true);
        }
        toolbar.setTitle("");
        List<String> jodiNumbers = new ArrayList<>();
        // This gives 100 suggestions, "00" through "99", and Locale.US keeps the zero-padded
        // digits in ASCII.
        for (int i = 0; i <= 99; i++) {
            jodiNumbers.add(String.format(Locale.US, "%02d", i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, jodiNumbers);
        // With a threshold of 1, suggestions appear after a single typed character.
        input_jodi.setThreshold(1);
        input_jodi.setAdapter(adapter);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        playingAdapter = new PlayingAdapter(this, dataPlayingList, position -> {
            // The points are read before the row is removed, because afterwards the position holds
            // a different row. The bottom bar hides once the list is empty.
            int bid_points = Integer.parseInt(dataPlayingList.get(position).getBid_points());
            totalCoins -= bid_points;
            dataPlayingList.remove(position);
            mtv_total_coins.setText("" + totalCoins);
            mtv_total_bids.setText("" + dataPlayingList.size());
            if (dataPlayingList.isEmpty()) ll_bid_bottom.setVisibility(View.GONE);
            playingAdapter.notifyDataSetChanged();
            setToolBarTitle(currentCoins - totalCoins);
        });
        recyclerView.setAdapter(playingAdapter);
    }

    private void addBulkBid() {
        // The jodi is not trimmed; the watcher calls this only when it is exactly two characters
        // long.
        String jodi = input_jodi.getText().toString();
        String points = etPoints.getText().toString().trim();
        int p;
        try {
            p = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            snackbar(getString(R.string.please_enter_points), input_jodi);
            input_jodi.setText("");
            return;
        }
        // The balance check comes before the min/max check. With 100 available, 90 queued and p =
        // 20, the total of 110 is rejected as insufficient even if 20 is also out of range.
        if ((totalCoins + p) > currentCoins) {
            snackbar("Insufficient Points", input_jodi);
            input_jodi.setText("");
            return;
        }

        // Validate Min/Max Bid
        int minBid = 0;
        int maxBid = 99999;
        // Absent limits fall back to 0 and 99999. If a parse fails, minBid drops to 0 and maxBid
        // keeps its earlier value.
        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) { minBid = 0; }

        if (p < minBid || p > maxBid) {
            snackbar("Min: " + minBid + " Max: " + maxBid, input_jodi);
            input_jodi.setText("");
            return;
        }

        String open_digit = jodi.substring(0, 1);
        String close_digit = jodi.substring(1, 2);
        // Each row is stored with the "Open" session, the trimmed points text and two empty
        // trailing fields.
        dataPlayingList.add(new DataPlaying(gameId, "jodi_digit", "Open", points, open_digit, close_digit, "", ""));
        totalCoins += p;
        mtv_total_coins.setText("" + totalCoins);
        mtv_total_bids.setText("" + dataPlayingList.size());
        ll_bid_bottom.setVisibility(View.VISIBLE);
        setToolBarTitle(currentCoins - totalCoins);

        // Clearing the field fires the watcher with length 0, which adds nothing, and it readies
        // the field for the next jodi.
        input_jodi.setText("");
        playingAdapter.notifyDataSetChanged();
        // The list scrolls to the row that was just added at the end.
        recyclerView.smoothScrollToPosition(dataPlayingList.size() - 1);
    }

    /**
     * The same balance goes to the wallet TextView and, in white, 1.5× bold, to the coins menu
     * item's title. Either view may be absent, so each is null-checked.
     */
    private void setToolBarTitle(int balance) {
        if (wallet_bal != null) wallet_bal.setText(String.valueOf(balance));
        if (coins != null) {
            SpannableString s = new SpannableString(String.valueOf(balance));
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            s.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), 0);
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            coins.setTitle(s);
        }
    }

    private void snackbar(String message, View view) {
        // The duration is given as 2000 milliseconds rather than a Snackbar length constant.
        Snackbar.make(view, message, 2000).show();
    }

    public void proceedConformBtn(View view) {
        if (dataPlayingList.isEmpty()) {
            snackbar("Please add some bids", view);
            return;
        }
        // The dialog is shown the starting balance and the queued rows. The conversion and upload
        // below run only when its confirm callback fires.
        DialogUtility.showBidConfirmationDialog(this, marketName, currentCoins, dataPlayingList, () -> {
            List<DataDesawarBid> bids = new ArrayList<>();
            // Only the game id, points and two digits are carried over; the "Open" session and the
            // empty fields of each row are dropped.
            for (DataPlaying dp : dataPlayingList) {
                bids.add(new DataDesawarBid(dp.getGame_id(), "jodi_digit", dp.getBid_points(), dp.getOpen_digit(), dp.getClose_digit()));
            }
            String gsonData = new Gson().toJson(bids);
            String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);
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
        findViewById(R.id.btnSubmit).setEnabled(false);
        Call<DataMain> call = ApiClass.getClient().desawarPlaceBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        // This saves the plain text of the coins title, which setToolBarTitle set
                        // to the remaining balance: 500 at the start with 80 queued saves "420".
                        // toString drops the styling spans.
                        SharPrefClass.setCustomerCoins(DesawarJodiBulkActivity.this, coins.getTitle().toString());
                        DialogUtility.showSuccessDialog(DesawarJodiBulkActivity.this, () -> finish());
                    } else {
                        // The server's message is shown and the rows stay queued, so the user can
                        // try again.
                        Toast.makeText(DesawarJodiBulkActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DesawarJodiBulkActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                Toast.makeText(DesawarJodiBulkActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onRestart() { super.onRestart(); Utility.registerReceiver(this, mIntentFilter); }
    /**
     * This removes the receiver registered in onResume, so it is not left registered while the
     * activity is in the background.
     */
    @Override
    protected void onPause() { super.onPause(); unregisterReceiver(Utility.myReceiver); }
    @Override
    protected void onResume() { super.onResume(); Utility.registerReceiver(this, mIntentFilter); }
}
