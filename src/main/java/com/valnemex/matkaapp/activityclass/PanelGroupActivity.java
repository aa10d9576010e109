/*
 * Turns one three-digit entry into a group of related pana bids, collects them in a list, and
 * submits them as JSON. addGroupBids checks the entry, the bid limits and the wallet. It then
 * expands the digits with generateFamilyPanas, labels each pana with getPanaType, and appends one
 * DataPlaying per pana. mCurrentCoins holds the wallet balance read at start, mTotalPoints holds
 * the sum of listed bids, and updateBottomBar shows their difference. submitBids wraps the list
 * between two string resources and hands sending to a callback that calls sendBidsToServer.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PanelGroupActivity extends AppCompatActivity {

    private MaterialToolbar mToolbar;
    private TextView mToolbarTitle, mWalletBal;
    private Spinner sessionSpinner;
    private EditText etPana, etPoints;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvTotalBids, tvTotalPoints;
    private TextView tvBidLimits;

    /**
     * The same list instance is given to PlayingAdapter, so every change here must be followed by
     * notifyDataSetChanged to show on screen.
     */
    private List<DataPlaying> dataPlayingList = new ArrayList<>();
    private PlayingAdapter playingAdapter;

    private String mGameID;
    private String mMarketName;

    /**
     * mCurrentCoins is never reduced locally. The spendable amount is always mCurrentCoins minus
     * mTotalPoints, which must stay equal to the sum of the listed bids' points.
     */
    private int mCurrentCoins = 0;
    private int mTotalPoints = 0;
    /**
     * Defaults to true when the "open" extra is missing. It only picks the spinner's initial
     * session.
     */
    private boolean mIsOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_panel_group);
        ThemeHelper.applyThemeToViews(this);

        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");
        mIsOpen = getIntent().getBooleanExtra("open", true);

        initViews();
        setupData();
        setupToolbar();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mWalletBal = findViewById(R.id.wallet_bal);
        sessionSpinner = findViewById(R.id.sessionSpinner);
        etPana = findViewById(R.id.etPana);
        etPoints = findViewById(R.id.etPoints);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvTotalBids = findViewById(R.id.tv_total_bids);
        tvTotalPoints = findViewById(R.id.tv_total_points);
        tvBidLimits = findViewById(R.id.tvBidLimits);

        findViewById(R.id.btnAdd).setOnClickListener(v -> addGroupBids());
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submitBids());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The row's points are subtracted before the removal, because afterwards the position
        // refers to another row. The stored points text was already parsed as an int when it was
        // added, so parseInt here succeeds.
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

        String type = getString(R.string.group_board);
        if (!TextUtils.isEmpty(mMarketName)) {
            mToolbarTitle.setText(mMarketName + " - " + type);
        } else {
            mToolbarTitle.setText(type);
        }
        mToolbarTitle.setSelected(true);
        mToolbar.setTitle("");
    }

    private void setupData() {
        String coinsStr = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(coinsStr)) {
                // A decimal balance is truncated, so "150.75" becomes 150. Anything unparsable
                // leaves the balance at 0.
                if (coinsStr.contains(".")) {
                    mCurrentCoins = (int) Double.parseDouble(coinsStr);
                } else {
                    mCurrentCoins = Integer.parseInt(coinsStr);
                }
            }
        } catch (Exception e) {
            mCurrentCoins = 0;
        }
        mWalletBal.setText(String.valueOf(mCurrentCoins));

        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        if (tvBidLimits != null) {
            tvBidLimits.setText("Min Bid: " + (minBid != null ? minBid : "0") + " | Max Bid: " + (maxBid != null ? maxBid : "0"));
        }

        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        // Position 0 is OPEN and 1 is CLOSE, matching the array above.
        sessionSpinner.setSelection(mIsOpen ? 0 : 1);
    }

    private void addGroupBids() {
        String baseDigits = etPana.getText().toString().trim();
        String pointsStr = etPoints.getText().toString().trim();

        // Only the length of the trimmed text is checked here.
        if (baseDigits.length() != 3) {
            Toast.makeText(this, "Please enter 3 digit Pana", Toast.LENGTH_SHORT).show();
            return;
        }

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
        // These are the defaults when no limits are stored. If parsing fails, the range falls back
        // to 0..99999: a bad minimum stops before the maximum is read, and a bad maximum leaves
        // 99999.
        int minBid = 0;
        int maxBid = 99999;
        
        try {
            String minStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String maxStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (minStr != null) minBid = Integer.parseInt(minStr);
            if (maxStr != null) maxBid = Integer.parseInt(maxStr);
        } catch (Exception e) {
            minBid = 0;
        }

        if (points < minBid || points > maxBid) {
            Toast.makeText(this, "Minimum Bid Points " + minBid + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, base 123 pairs 1/6, 2/7 and 3/8, giving 8 distinct panas. At 10 points
        // each, that requires 80.
        List<String> familyPanas = generateFamilyPanas(baseDigits);
        int totalPointsRequired = points * familyPanas.size();

        // Bids already in the list count against the wallet. With 100 coins, 40 already listed and
        // 80 requested, 120 > 100, so the entry is rejected.
        if (mTotalPoints + totalPointsRequired > mCurrentCoins) {
            Toast.makeText(this, "Insufficient points", Toast.LENGTH_SHORT).show();
            return;
        }

        String session = sessionSpinner.getSelectedItem().toString().equalsIgnoreCase("OPEN") ? "Open" : "Close";

        for (String pana : familyPanas) {
            String type = getPanaType(pana);
            if (session.equalsIgnoreCase("Open")) {
                // An Open bid puts the pana in the first of the last two slots and a Close bid in
                // the second. Points are stored as the raw typed text.
                dataPlayingList.add(new DataPlaying(mGameID, type, "Open", pointsStr, "", "", pana, ""));
            } else {
                dataPlayingList.add(new DataPlaying(mGameID, type, "Close", pointsStr, "", "", "", pana));
            }
        }

        mTotalPoints += totalPointsRequired;
        etPana.setText("");
        etPoints.setText("");
        etPana.requestFocus();
        updateBottomBar();
        playingAdapter.notifyDataSetChanged();
    }

    /**
     * Expects three digit characters. The result keeps the order in which panas were first
     * produced.
     */
    private List<String> generateFamilyPanas(String baseDigits) {
        Set<String> resultSet = new LinkedHashSet<>();
        int[] d = new int[3];
        for (int i = 0; i < 3; i++) {
            d[i] = Character.getNumericValue(baseDigits.charAt(i));
        }

        // Each digit pairs with its cut digit ((digit + 5) % 10)
        int[][] family = new int[3][2];
        for (int i = 0; i < 3; i++) {
            family[i][0] = d[i];
            // Each digit is paired with its cut digit: 0 with 5, 1 with 6, up to 4 with 9, and
            // back again.
            family[i][1] = (d[i] + 5) % 10;
        }

        // These loops try all 2×2×2 = 8 picks. The set drops repeats. For example, 550 gives the
        // families {5,0},{5,0},{0,5} and only 4 panas: 000, 500, 550 and 555.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < 2; k++) {
                    int d1 = family[0][i];
                    int d2 = family[1][j];
                    int d3 = family[2][k];
                    String pana = sortPana(d1, d2, d3);
                    resultSet.add(pana);
                }
            }
        }
        return new ArrayList<>(resultSet);
    }

    /**
     * Sorts ascending but treats 0 as 10, so zeros go last. For example, (0,3,1) becomes "130" and
     * (5,0,0) becomes "500".
     */
    private String sortPana(int d1, int d2, int d3) {
        int[] digits = {d1, d2, d3};
        // Simple sort (Bubble sort); 0 ranks after 9
        for (int i = 0; i < digits.length - 1; i++) {
            for (int j = 0; j < digits.length - 1 - i; j++) {
                int v1 = (digits[j] == 0) ? 10 : digits[j];
                int v2 = (digits[j + 1] == 0) ? 10 : digits[j + 1];
                if (v1 > v2) {
                    int temp = digits[j];
                    digits[j] = digits[j + 1];
                    digits[j + 1] = temp;
                }
            }
        }
        // The leading "" makes this string concatenation; without it the three digits would first
        // be added as ints.
        return "" + digits[0] + digits[1] + digits[2];
    }

    private String getPanaType(String pana) {
        int d1 = Character.getNumericValue(pana.charAt(0));
        int d2 = Character.getNumericValue(pana.charAt(1));
        int d3 = Character.getNumericValue(pana.charAt(2));

        // All three digits equal is a triple and all different is a single. Otherwise exactly two
        // match, which is a double, as with "550".
        if (d1 == d2 && d2 == d3) return "triple_panna";
        if (d1 != d2 && d2 != d3 && d1 != d3) return "single_panna";
        return "double_panna";
    }

    private void updateBottomBar() {
        tvTotalBids.setText(String.valueOf(dataPlayingList.size()));
        tvTotalPoints.setText(String.valueOf(mTotalPoints));
        mWalletBal.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    /**
     * An empty list is refused before any JSON is built.
     */
    private void submitBids() {
        if (dataPlayingList.isEmpty()) {
            Toast.makeText(this, "Please add some bids", Toast.LENGTH_SHORT).show();
            return;
        }

        Gson gson = new Gson();
        String jsonBids = gson.toJson(dataPlayingList);
        String apiFormatBids = getString(R.string.bids_api_open)
                + jsonBids
                + getString(R.string.bids_api_close);

        // The lambda checks connectivity only when it is invoked, not when the button is tapped.
        // apiFormatBids is captured as built at tap time.
        MBSFragment mbs = new MBSFragment(() -> {
            if (YourService.isOnline(PanelGroupActivity.this))
                sendBidsToServer(apiFormatBids);
            else
                Toast.makeText(PanelGroupActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
        });
        mbs.show(getSupportFragmentManager(), "MBSFragment");
    }

    private void sendBidsToServer(String bidsJson) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmit).setEnabled(false);
        String token = SharPrefClass.getLoginToken(this);
        Call<DataMain> call = ApiClass.getClient().placeBid(token, bidsJson);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                // The button is enabled again after either outcome, so a failed submit can be
                // retried.
                findViewById(R.id.btnSubmit).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        Toast.makeText(PanelGroupActivity.this, "Bids submitted successfully", Toast.LENGTH_SHORT).show();
                        // Only a success status closes the screen. Any other reply keeps the list
                        // so the bids can be resent.
                        finish();
                    } else {
                        Toast.makeText(PanelGroupActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PanelGroupActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                Toast.makeText(PanelGroupActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
