/*
 * Builds a Desawar board screen where the player lists single-digit or two-digit bids, then
 * confirms and sends them in one request. The game code from the launching intent decides the
 * board: it sets the allowed digit list, the input length and the title. Each added bid goes into
 * dataPlayingList, and totalCoins grows by its points. The toolbar shows currentCoins minus
 * totalCoins, and deleting a row reverses both. On confirmation the rows become DataDesawarBid
 * objects, are wrapped in JSON and posted. After a successful reply the balance shown in the
 * toolbar is saved as the new wallet value.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

/**
 * One screen serves three boards; gameCode picks which one, and most later branches switch on it.
 */
public class DesawarBPActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Only 12, 13 and 14 have branches. Any other code leaves digits empty, so every add fails the
     * digit check.
     */
    private int gameCode = 0;
    private PlayingAdapter playingAdapter;
    private String gameId;
    private String marketName;
    private LinearLayout ll_bid_bottom;

    /**
     * Holds every accepted entry for the current board, compared as exact strings, so a jodi must
     * be typed with its leading zero.
     */
    private ArrayList<String> digits = new ArrayList<>();
    private MaterialAutoCompleteTextView inputDigit;
    private TextInputEditText inputCoins;
    private MaterialTextView mtv_total_coins;


    /**
     * Bids that have not been sent yet. The adapter is given this same list, so changes to it show
     * once the adapter is notified.
     */
    private List<DataPlaying> dataPlayingList = new ArrayList<>();
    private MaterialTextView mtv_total_bids;
    /**
     * Sum of the points in dataPlayingList, kept in step by proceed and by the delete callback.
     */
    private int totalCoins = 0;
    /**
     * Wallet balance read once in loadData. It is not lowered as bids are added; the remaining
     * amount is always worked out as currentCoins minus totalCoins.
     */
    private int currentCoins = 0;
    private ProgressBar progressBar;
    private MaterialTextView dataConText;
    private MaterialToolbar toolbar;
    private TextView toolbar_title;
    private TextView wallet_bal;
    /**
     * Built in loadData and used by the receiver registration in onResume and onRestart.
     */
    private IntentFilter mIntentFilter;
    /**
     * Menu item whose title doubles as the displayed balance; submitBidsToServer reads its text
     * back.
     */
    private MenuItem coins;

    private TextView mtvBidLimits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_desawar_b_p);
        ThemeHelper.applyThemeToViews(this);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }
        // Views must be bound first, because loadData writes the balance and limit text into them.
        initViews();
        loadData();
        // Needs gameCode from loadData to pick the game type and build the allowed digit list.
        setupToolbar();
        // Runs last so the adapter's delete callback can find the totals views already bound.
        setupRecycler();

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        wallet_bal = findViewById(R.id.wallet_bal);
        inputDigit = findViewById(R.id.input_d);
        inputCoins = findViewById(R.id.edit_text_coins);
        mtv_total_coins = findViewById(R.id.mtv_total_coins);
        mtv_total_bids = findViewById(R.id.tv_total_bids);
        mtvBidLimits = findViewById(R.id.tvBidLimits);
        recyclerView = findViewById(R.id.recyclerView);
        ll_bid_bottom = findViewById(R.id.ll_bid_bottom);
        progressBar = findViewById(R.id.progress_bar);
        dataConText = findViewById(R.id.internet_text);

        if (toolbar != null) {
            // The coins item shows the balance, and the purse item is shown but cannot be tapped.
            toolbar.inflateMenu(R.menu.menu_purse);
            coins = toolbar.getMenu().findItem(R.id.coins);
            if (coins != null) coins.setVisible(true);

            MenuItem mPurse = toolbar.getMenu().findItem(R.id.purse);
            if (mPurse != null) mPurse.setEnabled(false);

            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }

        // Adds a single bid to the list; it does not submit anything.
        findViewById(R.id.btn_proceed).setOnClickListener(this::proceed);
    }

    private void loadData() {
        new Utility(dataConText);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");

        Intent serviceIntent = new Intent(this, YourService.class);
        startService(serviceIntent);

        // With no game-code extra this falls back to 14, the jodi board.
        gameCode = getIntent().getIntExtra(getString(R.string.game_name), 14);
        gameId = getIntent().getStringExtra("games");

        marketName = getIntent().getStringExtra("market_name");

        String coinsStr = SharPrefClass.getCustomerCoins(this);
        // A value with a decimal point is cut down by the int cast, so "250.75" becomes 250. A
        // missing value leaves 0, and an unparsable one resets to 0.
        try {
            if (coinsStr != null && coinsStr.contains(".")) {
                currentCoins = (int) Double.parseDouble(coinsStr);
            } else if (coinsStr != null) {
                currentCoins = Integer.parseInt(coinsStr);
            }
        } catch (Exception e) {
            currentCoins = 0;
        }

        setToolBarTitle(currentCoins);

        // Display min/max limits in header
        String minBid = SharPrefClass.getLimit(DesawarBPActivity.this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(DesawarBPActivity.this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (mtvBidLimits != null) {
            // Missing limits show as "0" here, though proceed treats a missing maximum as 99999.
            mtvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") +
                    " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }
    }

    private void setupToolbar() {

        // Cleared first so the list is rebuilt from scratch each time.
        digits.clear();
        String gameType = "";
        switch (gameCode) {
            case 12:
                gameType = "Left Digit";
                // The one-character limit matches the single-digit entries 0 to 9 below.
                inputDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                for (int i = 0; i <= 9; i++) {
                    digits.add(String.valueOf(i));
                }
                break;
            case 13:
                gameType = "Right Digit";
                inputDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                for (int i = 0; i <= 9; i++) {
                    digits.add(String.valueOf(i));
                }
                break;
            case 14:
                gameType = "Jodi Digits";
                inputDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                // Zero-padded with Locale.US so the list holds "00" to "99" with Western digits
                // whatever the device locale.
                for (int i = 0; i <= 99; i++) {
                    digits.add(String.format(Locale.US, "%02d", i));
                }
                break;
        }

        if (toolbar_title != null) {
            if (marketName != null && !marketName.isEmpty()) {
                toolbar_title.setText(marketName + " - " + gameType + " Board");
            } else {
                toolbar_title.setText(gameType + " Board");
            }
            toolbar_title.setSelected(true); // Enable marquee
        }
        // The visible title is the custom toolbar_title view, so the built-in title is blanked to
        // avoid showing it twice.
        toolbar.setTitle("");


        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, digits);
        // Suggestions appear after one typed character; the list limits the hints, but proceed
        // still checks the text itself.
        inputDigit.setThreshold(1);
        inputDigit.setAdapter(adapter);


    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        playingAdapter = new PlayingAdapter(this, dataPlayingList, position -> {
            // Each stored points string passed Integer.parseInt in proceed, so parsing it again
            // here succeeds.
            int bid_points = Integer.parseInt(dataPlayingList.get(position).getBid_points());
            totalCoins -= bid_points;
            dataPlayingList.remove(position);
            mtv_total_coins.setText("" + totalCoins);
            mtv_total_bids.setText("" + dataPlayingList.size());
            if (dataPlayingList.isEmpty()) {
                ll_bid_bottom.setVisibility(View.GONE);
            }
            playingAdapter.notifyDataSetChanged();
            // Shows the balance again after the refund. For example, currentCoins 500 and totals
            // 80 minus a 30 row give 450.
            setToolBarTitle(currentCoins - totalCoins);
        });
        recyclerView.setAdapter(playingAdapter);
    }

    public void proceed(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes the keyboard so the snackbar is not hidden behind it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        String openNum = inputDigit.getText().toString();
        String points = inputCoins.getText().toString().trim();

        // Validate inputs
        if (TextUtils.isEmpty(openNum)) {
            snackbar(getString(R.string.please_enter_digits), view);
            return;
        }

        if (TextUtils.isEmpty(points)) {
            snackbar(getString(R.string.please_enter_points), view);
            return;
        }

        int p;
        try {
            // Text that is not a number, or is too large for an int, gets the same message as an
            // empty field.
            p = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            snackbar(getString(R.string.please_enter_points), view);
            return;
        }

        // Check if enough points available
        if (totalCoins + p > currentCoins) {
            // For example, currentCoins 100 and totalCoins 80 reject a new 30, because 110 is
            // greater than 100.
            snackbar("Insufficient Points", view);
            return;
        }

        // Validate digit based on game type (left_digit, right_digit, or jodi_digit)
        if (!digits.contains(openNum)) {
            // On the jodi board "5" fails and "05" passes, since only zero-padded pairs are in the
            // list.
            snackbar(getString(R.string.please_enter_valid_digits), view);
            return;
        }

        // Validate min/max bid limits
        int minBid = 0, maxBid = 99999;
        // Any parse failure leaves the range at 0 to 99999. If min fails, max is never read, and
        // if max fails it keeps its default.
        try {
            String min = SharPrefClass.getLimit(DesawarBPActivity.this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(DesawarBPActivity.this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) {
            // If parsing fails, fall back to no minimum
            minBid = 0;
        }

        // The range is inclusive: with min 10 and max 500, both 10 and 500 are accepted.
        if (p < minBid || p > maxBid) {
            snackbar("Min: " + minBid + " Max: " + maxBid, view);
            return;
        }

        // The points are kept as the typed string, while p has already been added to the totals.
        switch (gameCode) {
            case 12:
                // Left digit game - stored in open_digit (left_digit)
                dataPlayingList.add(new DataPlaying(gameId, "single_digit", "Open", points, openNum, "", "", ""));
                break;
            case 13:
                // Right digit game - stored in close_digit (right_digit)
                dataPlayingList.add(new DataPlaying(gameId, "single_digit", "Close", points, "", openNum, "", ""));
                break;
            case 14:
                // Safe because only two-character entries pass the digit check on this board. For
                // example, "47" gives left "4" and right "7".
                String left_digit = openNum.substring(0, 1);
                String right_digit = openNum.substring(1, 2);

                // Jodi game - stored in open_digit (left_digit) and close_digit (right_digit)
                dataPlayingList.add(new DataPlaying(gameId, "jodi_digit", "Open", points, left_digit, right_digit, "", ""));
                break;
        }

        // Runs only after a row was added; with a game code outside 12 to 14 the digit check has
        // already returned.
        totalCoins += p;
        mtv_total_coins.setText("" + totalCoins);
        mtv_total_bids.setText("" + dataPlayingList.size());
        ll_bid_bottom.setVisibility(View.VISIBLE);
        setToolBarTitle(currentCoins - totalCoins);

        // Clear inputs and focus back to digit selector
        inputDigit.setText("");
        inputCoins.setText("");
        inputDigit.requestFocus();

        playingAdapter.notifyDataSetChanged();
        // Scrolls to the row just appended at the end of the list.
        recyclerView.smoothScrollToPosition(dataPlayingList.size() - 1);
    }

    /**
     * The parameter is the amount to display, not the wallet field it shadows. submitBidsToServer later
     * reads this title back as the new balance.
     */
    private void setToolBarTitle(int currentCoins) {

        // Updates both balance displays with the same number, so the wallet text and the menu
        // title stay in step.
        if (wallet_bal != null) {
            wallet_bal.setText(String.valueOf(currentCoins));
        }

        if (coins != null) {
            // The spans only style the text; the title's toString still gives the plain digits
            // that are saved after a successful submit.
            SpannableString s = new SpannableString(String.valueOf(currentCoins));
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            s.setSpan(new RelativeSizeSpan(1.5f), 0, s.length(), 0);
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            coins.setTitle(s);
        }
    }

    private void snackbar(String message, View view) {
        // A plain integer duration is read as milliseconds, so the message stays about two
        // seconds.
        Snackbar.make(view, message, 2000).show();
    }


    /**
     * An empty list is stopped here, before the confirmation dialog opens.
     */
    public void proceedConformBtn(View view) {
        if (dataPlayingList.isEmpty()) {
            snackbar("Please add some bids", view);
            return;
        }

        // The mapping and sending run only in the callback the dialog is given, after the user
        // confirms.
        DialogUtility.showBidConfirmationDialog(this, marketName, currentCoins, dataPlayingList, () -> {
            List<DataDesawarBid> bids = new ArrayList<>();
            for (DataPlaying dp : dataPlayingList) {
                // Rows are mapped by game type and session: a single-digit Open row becomes
                // left_digit with its open digit, a single-digit Close row becomes right_digit
                // with its close digit, and a jodi row keeps both digits.
                if (dp.getGame_type().equals("single_digit")) {
                    if (dp.getSession().equalsIgnoreCase("Open")) {
                        bids.add(new DataDesawarBid(dp.getGame_id(), "left_digit", dp.getBid_points(), dp.getOpen_digit(), ""));
                    } else {
                        bids.add(new DataDesawarBid(dp.getGame_id(), "right_digit", dp.getBid_points(), "", dp.getClose_digit()));
                    }
                } else {
                    bids.add(new DataDesawarBid(dp.getGame_id(), "jodi_digit", dp.getBid_points(), dp.getOpen_digit(), dp.getClose_digit()));
                }
            }

            String gsonData = new Gson().toJson(bids);
            // The JSON array is placed between two string resources to build the request body.
            String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

            // When offline nothing is sent and the list stays as it was, so the user can try
            // again.
            if (YourService.isOnline(this)) {
                submitBidsToServer(serverData);
            } else {
                Toast.makeText(this, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submitBidsToServer(String serverData) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmit).setEnabled(false);
        // The login token goes with the body; enqueue runs the call in the background and delivers
        // the callbacks on the main thread.
        Call<DataMain> call = ApiClass.getClient().desawarPlaceBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                findViewById(R.id.btnSubmit).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    if (dataMain.getStatus().equals("success")) {
                        // Saves the balance last shown, currentCoins minus totalCoins. For
                        // example, 500 with bids of 30 and 20 saves "450".
                        SharPrefClass.setCustomerCoins(DesawarBPActivity.this, coins.getTitle().toString());
                        dataPlayingList.clear();
                        playingAdapter.notifyDataSetChanged();
                        ll_bid_bottom.setVisibility(View.GONE);

                        DialogUtility.showSuccessDialog(DesawarBPActivity.this, () -> {
                            // The screen closes only after the user dismisses the success dialog.
                            finish();
                        });
                    } else {
                        Toast.makeText(DesawarBPActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DesawarBPActivity.this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
                // Reached for every response.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                findViewById(R.id.btnSubmit).setEnabled(true);
                Toast.makeText(getApplicationContext(), getString(R.string.on_api_failure), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers the receiver again with the filter built in loadData.
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registrations in onResume and onRestart, so the receiver is off while the
        // screen is paused.
        unregisterReceiver(Utility.myReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.registerReceiver(this, mIntentFilter);
    }
}
