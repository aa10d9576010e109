/*
 * Builds a group of jodi bids from one two-digit entry and one point amount. generateFamilyJodis
 * expands the entry into its family of related jodis, and each family member becomes its own row
 * in a list that the RecyclerView shows. The running total mTotalPoints must stay within the
 * wallet balance read in setupData, and both adding and removing rows adjust that total and
 * refresh the bottom bar. Submitting turns the list into JSON with Gson, wraps it in two string
 * resources and posts it through the API client, but only when YourService reports a connection.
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DesawarGroupJodiActivity extends AppCompatActivity {

    private TextView mToolbarTitle, mWalletBal;
    private MaterialToolbar mToolbar;
    private EditText etJodi, etPoints;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private DesawarBAdapter desawarBAdapter;
    /**
     * The same list instance is handed to the adapter, and every change made to it here is
     * followed by notifyDataSetChanged.
     */
    private List<DataDesawarBid> desawarBidArrayList = new ArrayList<>();

    private String mMarketName, mGameID;
    /**
     * mCurrentCoins is the balance when the screen opened and is never reduced here; mTotalPoints
     * is the sum of all queued points, so the balance shown is always their difference.
     */
    private int mCurrentCoins = 0, mTotalPoints = 0;
    
    private TextView tvTotalBids, tvTotalPoints, tvBidLimits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_desawar_group_jodi);
        // The activity theme is set before the layout is inflated, and the view pass runs only
        // after setContentView, once the layout is in place.
        ThemeHelper.applyThemeToViews(this);

        // Apply dark header color to status bar
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        // Either extra may be null: mGameID is copied into every bid row, while mMarketName only
        // changes the title.
        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");

        // initViews must run first because setupToolbar and setupData write to the views it looks
        // up.
        initViews();
        setupToolbar();
        setupData();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mWalletBal = findViewById(R.id.wallet_bal);
        etJodi = findViewById(R.id.etJodi);
        etPoints = findViewById(R.id.etPoints);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvTotalBids = findViewById(R.id.tv_total_bids);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        tvBidLimits = findViewById(R.id.tvBidLimits);

        findViewById(R.id.btnAdd).setOnClickListener(v -> addGroupBids());
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submitBids());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        desawarBAdapter = new DesawarBAdapter(this, desawarBidArrayList, position -> {
            // The points are read before the row is removed, because after remove the same
            // position holds a different row. The stored string already passed parseInt in
            // addGroupBids, so this parse succeeds.
            mTotalPoints -= Integer.parseInt(desawarBidArrayList.get(position).getBid_points());
            desawarBidArrayList.remove(position);
            updateBottomBar();
            desawarBAdapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(desawarBAdapter);
    }

    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(v -> finish());

        String gameType = "Group Jodi";
        if (!TextUtils.isEmpty(mMarketName)) {
            mToolbarTitle.setText(mMarketName + " - " + gameType);
        } else {
            mToolbarTitle.setText(gameType);
        }
        // Selecting the title lets it scroll if the layout gives it marquee ellipsizing.
        mToolbarTitle.setSelected(true);
        // Clearing the toolbar's own title leaves only the custom title TextView visible.
        mToolbar.setTitle("");
    }

    private void setupData() {
        String coins = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(coins)) {
                // A decimal balance is truncated, so "250.75" becomes 250. Text that cannot be
                // parsed drops to 0 in the catch, and an empty or null value leaves the starting
                // 0.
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

        // Fetch Min/Max Bid Sum
        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (tvBidLimits != null) {
            // A limit that is missing is displayed as 0.
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }
    }

    private void addGroupBids() {
        String jodiInput = etJodi.getText().toString().trim();
        String pointsInput = etPoints.getText().toString().trim();

        // Only the length is checked here, so the input must be exactly two characters after
        // trimming.
        if (jodiInput.length() != 2) {
            Toast.makeText(this, "Please enter 2 digit Jodi", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pointsInput)) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }

        int points;
        try {
            // Non-numeric points get the same message as empty points.
            points = Integer.parseInt(pointsInput);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }
        // The limits shown in the header apply to each jodi's points, as on the other boards.
        int minBid = 0, maxBid = 99999;
        // The defaults 0 and 99999 apply when a limit is absent. If a parse fails, minBid resets
        // to 0 and maxBid keeps its earlier value: for min "10" and max "x", minBid ends at 0 and
        // maxBid at 99999.
        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) {
            minBid = 0;
        }
        // Both bounds are inclusive, so points equal to minBid or maxBid pass.
        if (points < minBid || points > maxBid) {
            Toast.makeText(this, "Minimum Bid Points " + minBid + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> familyJodis = generateFamilyJodis(jodiInput);
        // For example, jodi "12" at 10 points gives the family 12, 21, 17, 71, 62, 26, 67, 76, so
        // totalRequired is 8 × 10 = 80.
        int totalRequired = points * familyJodis.size();

        // Points already queued count toward the limit. With a balance of 100, 30 queued and 80
        // required, 110 > 100 is rejected and nothing is added.
        if (mTotalPoints + totalRequired > mCurrentCoins) {
            Toast.makeText(this, "Insufficient points", Toast.LENGTH_SHORT).show();
            return;
        }

        for (String jodi : familyJodis) {
            // Each jodi is sent as separate left/right digits
            String leftDigit = jodi.substring(0, 1);
            String rightDigit = jodi.substring(1, 2);
            
            // Each row carries the per-jodi points text, not the family total.
            desawarBidArrayList.add(new DataDesawarBid(mGameID, "jodi_digit", pointsInput, leftDigit, rightDigit));
        }

        // The total is raised only after every family row has been added, keeping it equal to the
        // sum of the row points.
        mTotalPoints += totalRequired;
        etJodi.setText("");
        etPoints.setText("");
        etJodi.requestFocus();
        updateBottomBar();
        desawarBAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs each digit with its cut, (digit + 5) % 10, in both orders and drops repeats in
     * first-seen order. For "16" the cuts are 6 and 1, so the eight pairs collapse to 16, 61, 11,
     * 66; for "55" they collapse to 55, 50, 05, 00.
     */
    private List<String> generateFamilyJodis(String jodi) {
        List<String> result = new ArrayList<>();
        int d1 = Character.getNumericValue(jodi.charAt(0));
        int d2 = Character.getNumericValue(jodi.charAt(1));

        int r1 = (d1 + 5) % 10;
        int r2 = (d2 + 5) % 10;

        // Family Jodi logic (8 types generated from two digits)
        int[][] pairs = {
            {d1, d2}, {d2, d1}, {d1, r2}, {r2, d1},
            {r1, d2}, {d2, r1}, {r1, r2}, {r2, r1}
        };

        for (int[] p : pairs) {
            // The leading "" makes this string concatenation rather than integer addition, so 0
            // and 5 give "05".
            String s = "" + p[0] + p[1];
            if (!result.contains(s)) {
                result.add(s);
            }
        }
        return result;
    }

    private void updateBottomBar() {
        // With a balance of 500 and 80 queued, the wallet shows 420. Nothing is written back to
        // preferences here.
        tvTotalBids.setText(String.valueOf(desawarBidArrayList.size()));
        tvTotalPoints.setText(String.valueOf(mTotalPoints));
        mWalletBal.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    private void submitBids() {
        if (desawarBidArrayList.isEmpty()) {
            Toast.makeText(this, "Please add some bids", Toast.LENGTH_SHORT).show();
            return;
        }

        String gsonData = new Gson().toJson(desawarBidArrayList);
        // The payload is the opening resource, then the JSON array of bids, then the closing
        // resource.
        String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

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
        Call<DataMain> call = ApiClass.getClient().desawarPlaceBid(SharPrefClass.getLoginToken(this), serverData);
        // enqueue runs the request in the background, and Retrofit on Android delivers both
        // callbacks on the main thread, so views can be updated in them.
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                // On an unsuccessful or empty response the queued bids stay in place.
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    // The status is compared ignoring case, so "Success" also counts.
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        // The activity finishes only from the dialog's callback, not straight
                        // after the response.
                        DialogUtility.showSuccessDialog(DesawarGroupJodiActivity.this, () -> finish());
                    } else {
                        // The server's message is shown and the queued bids stay in place so they
                        // can be submitted again.
                        Toast.makeText(DesawarGroupJodiActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DesawarGroupJodiActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                // On a network or parsing failure the button is re-enabled and the queued bids are
                // kept.
                Toast.makeText(DesawarGroupJodiActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
