/*
 * Builds a Desawar jodi screen where the player types a set of digits and a points amount. Each
 * add turns the digits into every ordered two-digit pair, with duplicates dropped, and lists one
 * bid per pair. Every pair costs the typed points, and the total is checked against the wallet
 * together with the bids already listed. mTotalPoints and the list change together, and
 * updateBottomBar redraws the counts and the remaining balance. Submit posts the whole list in one
 * request and closes the screen after a successful reply.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.DesawarBAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataDesawarBid;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.shareprefclass.DialogUtility;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unlike the board screen, this one sends straight from its own submit button, with no
 * confirmation dialog.
 */
public class DesawarDigitBasedJodiActivity extends AppCompatActivity {

    private EditText etDigits, etPoints;
    private RecyclerView recyclerView;
    private DesawarBAdapter desawarBAdapter;
    /**
     * Holds the bids exactly as they will be sent, so submitBids serializes it without converting
     * anything.
     */
    private List<DataDesawarBid> desawarBidArrayList = new ArrayList<>();
    private TextView tvTotalBids, tvTotalPoints, mWalletBal;
    private MaterialToolbar mToolbar;
    private TextView mToolbarTitle;
    private ProgressBar progressBar;
    private String mMarketName;
    private String mGameID;
    private TextView tvBidLimits;

    /**
     * Wallet balance parsed once in setupData; the remaining amount is always this minus
     * mTotalPoints.
     */
    private int mCurrentCoins = 0;
    /**
     * Sum of the points of every row in the list.
     */
    private int mTotalPoints = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_desawar_digit_based_jodi);
        ThemeHelper.applyThemeToViews(this);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        // Read before initViews so the toolbar title and each new bid can use them.
        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");

        initViews();
        setupToolbar();
        setupData();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mWalletBal = findViewById(R.id.wallet_bal);
        etDigits = findViewById(R.id.etDigits);
        etPoints = findViewById(R.id.etPoints);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvTotalBids = findViewById(R.id.tv_total_bids);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        tvBidLimits = findViewById(R.id.tvBidLimits);

        // Add only builds rows in the list; submit sends the whole list.
        findViewById(R.id.btnAdd).setOnClickListener(v -> addDigitBasedBids());
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submitBids());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        desawarBAdapter = new DesawarBAdapter(this, desawarBidArrayList, position -> {
            // Each row holds the points of one jodi, so deleting a row refunds only that row. For
            // example, four rows of 10 make 40, and deleting one leaves 30.
            mTotalPoints -= Integer.parseInt(desawarBidArrayList.get(position).getBid_points());
            desawarBidArrayList.remove(position);
            updateBottomBar();
            desawarBAdapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(desawarBAdapter);
    }

    private void setupToolbar() {
        // The back arrow just finishes, without asking about bids still in the list.
        mToolbar.setNavigationOnClickListener(v -> finish());
        String gameType = "Digit Based Jodi";
        if (!TextUtils.isEmpty(mMarketName)) {
            mToolbarTitle.setText(mMarketName + " - " + gameType);
        } else {
            mToolbarTitle.setText(gameType);
        }
        mToolbarTitle.setSelected(true);
        mToolbar.setTitle("");
    }

    private void setupData() {
        String coins = SharPrefClass.getCustomerCoins(this);
        try {
            // An empty or missing value leaves 0. A decimal value is cut down by the int cast, and
            // text that won't parse resets to 0.
            if (!TextUtils.isEmpty(coins)) {
                if (coins.contains(".")) {
                    mCurrentCoins = (int) Double.parseDouble(coins);
                } else {
                    mCurrentCoins = Integer.parseInt(coins);
                }
            }
        } catch (Exception e) {
            mCurrentCoins = 0;
        }
        // Shows the full balance, since no bids are listed yet.
        mWalletBal.setText(String.valueOf(mCurrentCoins));

        // Display min/max limits in header
        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (tvBidLimits != null) {
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") +
                    " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }
    }

    private void addDigitBasedBids() {
        String digitsInput = etDigits.getText().toString().trim();
        String pointsInput = etPoints.getText().toString().trim();

        // Only emptiness is checked here; each entered character becomes one side of a jodi.
        if (TextUtils.isEmpty(digitsInput)) {
            Toast.makeText(this, "Please enter some digits", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pointsInput)) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }

        int points;
        try {
            points = Integer.parseInt(pointsInput);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }
        // The limits shown in the header apply to each jodi's points, as on the other boards.
        int minBid = 0, maxBid = 99999;
        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) {
            minBid = 0;
        }
        // Checked against the points per jodi, not against the total for all the pairs. For
        // example, with a maximum of 100, entering 100 for four jodis passes this check.
        if (points < minBid || points > maxBid) {
            Toast.makeText(this, "Minimum Bid Points " + minBid + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Repeated digits add no new pairs, so "121" gives the same four jodis as "12".
        List<String> generatedJodis = generateDigitBasedJodis(digitsInput);

        // The cost is points times the number of distinct jodis. For example, digits "12" give 11,
        // 12, 21, 22, so 10 points cost 40. This is checked against the wallet together with what
        // is already listed. A long, so a large entry can't wrap negative and pass the check.
        long totalRequired = (long) points * generatedJodis.size();
        // On failure nothing is added, so a set of digits is either listed in full or not at all.
        if (mTotalPoints + totalRequired > mCurrentCoins) {
            Toast.makeText(this, "Insufficient points", Toast.LENGTH_SHORT).show();
            return;
        }

        for (String jodi : generatedJodis) {
            String leftDigit = jodi.substring(0, 1);
            String rightDigit = jodi.substring(1, 2);
            // Each row stores the typed points text, which the delete callback parses again later.
            desawarBidArrayList.add(new DataDesawarBid(mGameID, "jodi_digit", pointsInput, leftDigit, rightDigit));
        }

        // The int += long assignment narrows the sum back to int; the check above keeps it at most
        // mCurrentCoins, so the value fits.
        mTotalPoints += totalRequired;
        // Inputs are cleared only after a successful add, so a rejected entry stays in place to be
        // corrected.
        etDigits.setText("");
        etPoints.setText("");
        etDigits.requestFocus();
        updateBottomBar();
        desawarBAdapter.notifyDataSetChanged();
    }

    private List<String> generateDigitBasedJodis(String digits) {
        // Pairs every entered digit with every entered digit; duplicates are dropped
        Set<String> resultSet = new HashSet<>();
        // Works on characters, so n distinct characters give n times n pairs, including each
        // character paired with itself.
        char[] d = digits.toCharArray();

        for (int i = 0; i < d.length; i++) {
            for (int j = 0; j < d.length; j++) {
                // first digit from left position (i), second digit from right position (j)
                resultSet.add(d[i] + "" + d[j]);
            }
        }

        // A HashSet keeps no order, so the pairs, and the rows made from them, come out in no
        // fixed order.
        return new ArrayList<>(resultSet);
    }

    private void updateBottomBar() {
        tvTotalBids.setText(String.valueOf(desawarBidArrayList.size()));
        tvTotalPoints.setText(String.valueOf(mTotalPoints));
        // The remaining balance is worked out fresh each time, so currentCoins itself is never
        // changed.
        mWalletBal.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    private void submitBids() {
        if (desawarBidArrayList.isEmpty()) {
            Toast.makeText(this, "Please add some bids", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sent as listed. Rows with the same jodi from separate adds are not merged.
        String gsonData = new Gson().toJson(desawarBidArrayList);
        String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

        // When offline nothing is sent and the list is kept for another try.
        if (YourService.isOnline(this)) {
            sendBidsToServer(serverData);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendBidsToServer(String serverData) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmit).setEnabled(false);
        // Uses the same endpoint and token as the board screen.
        Call<DataMain> call = ApiClass.getClient().desawarPlaceBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                // The spinner is hidden before the body is checked.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    // The status is compared ignoring case, so "Success" is also treated as
                    // success.
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        // The list is not cleared here; the screen closes after the dialog is
                        // dismissed.
                        DialogUtility.showSuccessDialog(DesawarDigitBasedJodiActivity.this, () -> {
                            finish();
                        });
                    } else {
                        Toast.makeText(DesawarDigitBasedJodiActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DesawarDigitBasedJodiActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                Toast.makeText(DesawarDigitBasedJodiActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
