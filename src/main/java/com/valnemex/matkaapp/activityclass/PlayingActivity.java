/*
 * Builds a bid board from the game_name code, collects the points entered on it and places every
 * bid in one request. onCreate reads the extras, setupData loads the balance, bid limits and
 * session choice, and setupBoard picks one of four inputs: staged sangam entries, a bulk toggle
 * grid, a per-digit list for single digits, or a digit-filtered list for jodis and panas.
 * submitBids turns whichever input is in use into DataPlaying bids, checks each one against the
 * limits and their total against the balance, and after confirmation sendBidsToServer posts them
 * and lowers the stored balance.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.BidInputAdapter;
import com.valnemex.matkaapp.adapterclass.DigitBulkAdapter;
import com.valnemex.matkaapp.adapterclass.DigitInputAdapter;
import com.valnemex.matkaapp.adapterclass.FilterDigitAdapter;
import com.valnemex.matkaapp.adapterclass.PlayingAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.modelclass.BidInputModel;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.responseclass.DataPlaying;
import com.valnemex.matkaapp.shareprefclass.DialogUtility;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bid board for one game, chosen by the game_name code: 1 Single Digit, 2 Jodi (a toggle grid
 * when isBulk), 3 Single Pana, 4 Double Pana, 5 Triple Pana, 6 Half Sangam (open pana and close
 * digit when "open", else open digit and close pana), 7 Full Sangam and 8 Triple Pana Bulk, sent
 * by TurnamentActivity; 9 Single Pana, 10 Double Pana, 11 Triple Pana and 12 Single Digit of a
 * Starline draw, sent by SLTurnamentActivity. Starline bids carry their digit or pana in the open
 * fields. The code doubles as the filter mode of DigitInputAdapter.
 */
public class PlayingActivity extends AppCompatActivity {

    /**
     * Indexed directly by mCode, with slot 0 unused, so the codes served are 1 to 12.
     */
    private static final String[] NAMES = {"", "Single Digit", "Jodi", "Single Pana", "Double Pana",
            "Triple Pana", "Half Sangam", "Full Sangam", "Triple Pana Bulk", "Single Pana", "Double Pana",
            "Triple Pana", "Single Digit"};
    /**
     * The type sent to the server for each code. Code 8 and the Starline codes reuse the main type
     * names, so codes 3 and 9, for example, build the same single pana list.
     */
    private static final String[] TYPES = {"", "single_digit", "jodi_digit", "single_panna", "double_panna",
            "triple_panna", "half_sangam", "full_sangam", "triple_panna", "single_panna", "double_panna",
            "triple_panna", "single_digit"};

    private Spinner sessionSpinner;
    private EditText etPoints, etFirst, etSecond;
    private ProgressBar progressBar;

    private String mGameID, mMarketName;
    /**
     * The game_name code, which drives the board layout, the session rules and the validation in
     * addSangam.
     */
    private int mCode;
    /**
     * mIsOpen comes from the "open" extra. mBulk selects the toggle grid. mSessions records
     * whether the session spinner is shown and read.
     */
    private boolean mIsOpen, mBulk, mSessions;
    /**
     * Whole points parsed from the stored balance; this is what the total of the bids is compared
     * against.
     */
    private int mCurrentCoins = 0;

    /** The digits, jodis or panas of the board, in the order they are listed and sent. */
    private List<String> mDigits = new ArrayList<>();
    /**
     * Non-null only on the single-digit list. submitBids uses whichever of mBidInputs and
     * mInputAdapter is non-null to know where to read the points.
     */
    private List<BidInputModel> mBidInputs;
    private DigitInputAdapter mInputAdapter;
    /**
     * Digits toggled on in the bulk grid; they all share the one value typed in etPoints.
     */
    private final Set<String> mSelected = new HashSet<>();
    /** Sangam bids added with btnAdd. */
    private final List<DataPlaying> mStaged = new ArrayList<>();
    private PlayingAdapter mStagedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_playing);
        ThemeHelper.applyThemeToViews(this);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");
        // When the extra is absent the board behaves as if the open session is running.
        mIsOpen = getIntent().getBooleanExtra("open", true);
        mCode = getIntent().getIntExtra(getString(R.string.game_name), 1);
        // TurnamentActivity's shared intent keeps isBulk from an earlier jodi tap, so only Jodi
        // reads it.
        mBulk = mCode == 8 || (mCode == 2 && getIntent().getBooleanExtra("isBulk", false));

        sessionSpinner = findViewById(R.id.sessionSpinner);
        etPoints = findViewById(R.id.etPoints);
        etFirst = findViewById(R.id.etFirst);
        etSecond = findViewById(R.id.etSecond);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submitBids());
        findViewById(R.id.btnAdd).setOnClickListener(v -> addSangam());

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle("");
        TextView title = findViewById(R.id.toolbar_title);
        // With market M and a bulk jodi, the title reads "M - Jodi Bulk Board". Code 8 gets no
        // suffix because its name already says Bulk.
        String gameType = NAMES[mCode] + (mCode == 2 && mBulk ? " Bulk" : "");
        title.setText(TextUtils.isEmpty(mMarketName) ? gameType + " Board" : mMarketName + " - " + gameType + " Board");
        title.setSelected(true);

        setupData();
        setupBoard();
    }

    private void setupData() {
        String coins = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(coins)) {
                // Decimals are truncated, so "250.75" becomes 250; text that fails to parse is
                // caught and gives 0.
                mCurrentCoins = coins.contains(".") ? (int) Double.parseDouble(coins) : Integer.parseInt(coins);
            }
        } catch (Exception e) {
            mCurrentCoins = 0;
        }
        ((TextView) findViewById(R.id.wallet_bal)).setText(String.valueOf(mCurrentCoins));

        String minBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
        ((TextView) findViewById(R.id.tvBidLimits)).setText("Min Bid: " + (minBid != null ? minBid : "0")
                + " | Max Bid: " + (maxBid != null ? maxBid : "0"));

        // OPEN is offered only while the market's open session runs. Jodi and Full Sangam span
        // both sessions and Starline has none, so they send "Open"; Half Sangam takes its session
        // from "open".
        String[] sessions = mIsOpen ? new String[]{"OPEN", "CLOSE"} : new String[]{"CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        // The spinner is shown only for codes 1, 3, 4, 5 and 8. The Starline codes, Jodi and the
        // sangams hide it.
        mSessions = mCode == 1 || (mCode >= 3 && mCode <= 5) || mCode == 8;
        findViewById(R.id.llSession).setVisibility(mSessions ? View.VISIBLE : View.GONE);
    }

    private void setupBoard() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView rvFilter = findViewById(R.id.rvFilter);
        boolean sangam = mCode == 6 || mCode == 7;
        findViewById(R.id.llSangam).setVisibility(sangam ? View.VISIBLE : View.GONE);
        // The one points field serves the sangam entries and the bulk grid; the list boards take
        // points per row.
        etPoints.setVisibility(sangam || mBulk ? View.VISIBLE : View.GONE);
        rvFilter.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (sangam) {
            // Half Sangam A: open pana and close digit; B: open digit and close pana.
            etFirst.setHint(mCode == 6 && !mIsOpen ? "Open Digit" : "Open Pana");
            etSecond.setHint(mCode == 6 && mIsOpen ? "Close Digit" : "Close Pana");
            // The delete callback removes a staged bid by its position and redraws the whole list.
            mStagedAdapter = new PlayingAdapter(this, mStaged, position -> {
                mStaged.remove(position);
                mStagedAdapter.notifyDataSetChanged();
            });
            recyclerView.setAdapter(mStagedAdapter);
            // Sangam boards leave mDigits empty, so submitBids sends only the staged bids.
            return;
        }

        String type = TYPES[mCode];
        if (type.equals("single_digit")) {
            // Ten digits, "0" to "9".
            for (int i = 0; i <= 9; i++) mDigits.add(String.valueOf(i));
        } else if (type.equals("jodi_digit")) {
            // Zero-padded jodis "00" to "99", 100 in all, so each one can be split into two
            // characters.
            for (int i = 0; i <= 99; i++) mDigits.add(String.format(Locale.US, "%02d", i));
        } else {
            mDigits = panas(type);
        }

        if (mBulk) {
            // Five columns, so the 100 jodis fill 20 rows.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            recyclerView.setAdapter(new DigitBulkAdapter(mDigits, (digit, isAdded) -> {
                if (isAdded) mSelected.add(digit);
                else mSelected.remove(digit);
            }));
        } else if (type.equals("single_digit")) {
            mBidInputs = new ArrayList<>();
            for (String d : mDigits) mBidInputs.add(new BidInputModel(d));
            recyclerView.setAdapter(new BidInputAdapter(mBidInputs));
        } else {
            // Jodis are filtered by their first digit, panas by their digit sum, from 0 to 9.
            mInputAdapter = new DigitInputAdapter(mDigits);
            // The list opens showing the group for 0.
            mInputAdapter.filterByDigit(0, mCode);
            recyclerView.setAdapter(mInputAdapter);
            rvFilter.setVisibility(View.VISIBLE);
            rvFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            List<String> filters = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
            rvFilter.setAdapter(new FilterDigitAdapter(filters,
                    digit -> mInputAdapter.filterByDigit(Integer.parseInt(digit), mCode)));
        }
    }

    /**
     * The panas of one kind, each written with its digits rising and 0 ranked last (as 10), e.g.
     * "120" and "100": 120 single, 90 double and 10 triple panas.
     */
    static List<String> panas(String type) {
        List<String> result = new ArrayList<>();
        // i, j and k never fall, so each pana is produced once, with its digits in rising order.
        for (int i = 1; i <= 10; i++) {
            for (int j = i; j <= 10; j++) {
                for (int k = j; k <= 10; k++) {
                    // For example, i=1, j=1, k=2 gives 1+0+1 = 2, the double pana "112", and
                    // i=j=k=10 gives 1, the triple pana "000".
                    int distinct = 1 + (i < j ? 1 : 0) + (j < k ? 1 : 0);
                    String kind = distinct == 3 ? "single_panna" : distinct == 2 ? "double_panna" : "triple_panna";
                    // i % 10 writes 10 as 0, and the leading "" makes + join characters instead of
                    // adding numbers, so i=1, j=2, k=10 gives "120".
                    if (kind.equals(type)) result.add("" + i % 10 + j % 10 + k % 10);
                }
            }
        }
        return result;
    }

    /**
     * Code 6 takes its session from the "open" extra, boards without the spinner always send
     * "Open", and the rest read the spinner.
     */
    private String session() {
        if (mCode == 6) return mIsOpen ? "Open" : "Close";
        if (!mSessions) return "Open";
        return sessionSpinner.getSelectedItem().toString().equalsIgnoreCase("OPEN") ? "Open" : "Close";
    }

    /** One bid on a digit, jodi or pana; the session picks the open or the close field. */
    private DataPlaying bid(String value, String points) {
        String type = TYPES[mCode];
        String session = session();
        boolean open = session.equals("Open");
        if (type.equals("jodi_digit")) {
            // Jodi "47" goes out as open digit "4" and close digit "7"; its session is "Open"
            // because Jodi hides the spinner.
            return new DataPlaying(mGameID, type, session, points, value.substring(0, 1), value.substring(1), "", "");
        }
        if (type.equals("single_digit")) {
            return new DataPlaying(mGameID, type, session, points, open ? value : "", open ? "" : value, "", "");
        }
        return new DataPlaying(mGameID, type, session, points, "", "", open ? value : "", open ? "" : value);
    }

    private void addSangam() {
        String first = etFirst.getText().toString().trim();
        String second = etSecond.getText().toString().trim();
        String points = etPoints.getText().toString().trim();
        // Code 7 needs 3 and 3 characters, code 6 open needs 3 then 1, and code 6 close needs 1
        // then 3. Only the lengths are checked here.
        int firstLength = mCode == 6 && !mIsOpen ? 1 : 3;
        int secondLength = mCode == 6 && mIsOpen ? 1 : 3;
        if (first.length() != firstLength || second.length() != secondLength) {
            Toast.makeText(this, getString(R.string.please_enter_valid_digits), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(points)) {
            Toast.makeText(this, getString(R.string.please_enter_points), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCode == 7) {
            mStaged.add(new DataPlaying(mGameID, "full_sangam", "Open", points, "", "", first, second));
        } else if (mIsOpen) {
            // For an open half sangam the pana typed first goes to the open-pana slot and the
            // digit typed second to the close-digit slot.
            mStaged.add(new DataPlaying(mGameID, "half_sangam", "Open", points, "", second, first, ""));
        } else {
            mStaged.add(new DataPlaying(mGameID, "half_sangam", "Close", points, first, "", "", second));
        }
        // The points field is left filled, so the same stake carries over to the next entry.
        mStagedAdapter.notifyDataSetChanged();
        etFirst.setText("");
        etSecond.setText("");
    }

    private void submitBids() {
        // Starts from the staged sangam bids, which are empty on every other board.
        List<DataPlaying> dataPlayingList = new ArrayList<>(mStaged);
        String bulkPoints = etPoints.getText().toString().trim();
        // Stops only when bulk digits are chosen without points; with nothing chosen, the code
        // falls through to the empty-list check.
        if (mBulk && !mSelected.isEmpty() && TextUtils.isEmpty(bulkPoints)) {
            Toast.makeText(this, getString(R.string.please_enter_points), Toast.LENGTH_SHORT).show();
            return;
        }
        // The loop follows mDigits, so bids are sent in board order; digits without points are
        // skipped.
        for (int i = 0; i < mDigits.size(); i++) {
            String digit = mDigits.get(i);
            String points;
            if (mBidInputs != null) points = mBidInputs.get(i).getPoints();
            else if (mInputAdapter != null) points = mInputAdapter.getPointsMap().get(digit);
            else points = mSelected.contains(digit) ? bulkPoints : null;
            if (!TextUtils.isEmpty(points)) dataPlayingList.add(bid(digit, points));
        }
        if (dataPlayingList.isEmpty()) {
            Toast.makeText(this, "Please add some bids", Toast.LENGTH_SHORT).show();
            return;
        }

        // The limits apply to each bid's points; unset limits allow 0 to 99999.
        int minBid = 0, maxBid = 99999;
        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            // If either parse throws, minBid falls back to 0 and maxBid keeps its value so far.
            // For example, min "10" with max "abc" ends up checking 0 to 99999.
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) {
            minBid = 0;
        }
        int total = 0;
        for (DataPlaying bid : dataPlayingList) {
            int p;
            try {
                // One row with unparsable points, such as "10.5", stops the whole submit.
                p = Integer.parseInt(bid.getBid_points());
            } catch (NumberFormatException e) {
                Toast.makeText(this, getString(R.string.please_enter_points), Toast.LENGTH_SHORT).show();
                return;
            }
            // Each bid is checked separately; the balance check below uses the sum.
            if (p < minBid || p > maxBid) {
                Toast.makeText(this, "Minimum Bid Points " + minBid + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
                return;
            }
            total += p;
        }
        // Three bids of 50 total 150, which passes a balance of 200 and fails a balance of 100.
        if (total > mCurrentCoins) {
            Toast.makeText(this, "Insufficient points", Toast.LENGTH_SHORT).show();
            return;
        }

        // Copied into a final local so the confirmation callback can use it.
        final int debited = total;
        DialogUtility.showBidConfirmationDialog(this, mMarketName, mCurrentCoins, dataPlayingList, () -> {
            String gsonData = new Gson().toJson(dataPlayingList);
            // The JSON array of bids is wrapped between the two resource strings before sending.
            String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);
            // Connectivity is checked when the user confirms, not when they tap submit.
            if (YourService.isOnline(this)) {
                sendBidsToServer(serverData, debited);
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendBidsToServer(String serverData, int total) {
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmit).setEnabled(false);
        Call<DataMain> call = ApiClass.getClient().placeBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    // Compared with the literal "success" here rather than the string resource
                    // used by other screens.
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        // The next board opened reads the balance left after these bids.
                        SharPrefClass.setCustomerCoins(PlayingActivity.this, String.valueOf(mCurrentCoins - total));
                        // The board closes only when the success dialog's callback runs.
                        DialogUtility.showSuccessDialog(PlayingActivity.this, () -> finish());
                    } else {
                        Toast.makeText(PlayingActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PlayingActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Re-enabled so the same bids can be sent again after a network failure.
                findViewById(R.id.btnSubmit).setEnabled(true);
                Toast.makeText(PlayingActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
