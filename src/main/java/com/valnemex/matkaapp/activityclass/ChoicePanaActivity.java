/*
 * Lets the user type up to three digits and a stake, turns the digits into every single, double
 * and triple pana whose checkbox is ticked, and queues one bid per pana in a list shown by a
 * RecyclerView. onCreate reads the game id, market name and open flag from the intent, then wires
 * views, loads the coin balance and the session spinner, and sets the title. addBid and the
 * adapter's removal callback keep mTotalPoints equal to the sum of the queued stakes, and
 * updateBottomBar shows the wallet minus that sum. submitGame turns the list into JSON with Gson,
 * asks for confirmation, and submitBidsToServer posts it through Retrofit, closing the screen on
 * success.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valnemex.matkaapp.shareprefclass.DialogUtility;
import com.valnemex.matkaapp.shareprefclass.MBSFragment;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChoicePanaActivity extends AppCompatActivity {

    private MaterialToolbar mToolbar;
    private TextView toolbarTitle, walletBalance, tvBidLimits, totalBids, totalPoints;
    private Spinner sessionSpinner;
    private CheckBox cbSP, cbDP, cbTP;
    private EditText
            etLeftDigit,
            etMiddleDigit,
            etRightDigit,
            etPoints;

    private PlayingAdapter playingAdapter;

    private ProgressBar progressBar;
    private LinearLayout llCheckboxes;

    private String mGameID, mMarketName;
    /**
     * Balance parsed once in setupData. Nothing in this class lowers it; the shown wallet is this
     * minus mTotalPoints.
     */
    private int mCurrentCoins = 0;
    /**
     * Sum of points over every queued bid. addBid adds stake × pana count, and each removal
     * subtracts that one bid's stake.
     */
    private int mTotalPoints = 0;
    /**
     * Taken from the "open" extra, defaulting to true; it only picks the spinner's starting item.
     */
    private boolean mIsOpen = true;

    /**
     * Passed to PlayingAdapter; every change here is followed by notifyDataSetChanged so the list
     * redraws.
     */
    private List<DataPlaying> bidList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// Apply theme BEFORE setContentView
        ThemeHelper.applyThemeToActivity(this);

        setContentView(R.layout.activity_choice_pana);

        // Apply theme to views after setContentView
        ThemeHelper.applyThemeToViews(this);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set,
            // so the flag is added first.
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        mGameID = getIntent().getStringExtra("games");
        mMarketName = getIntent().getStringExtra("market_name");
        mIsOpen = getIntent().getBooleanExtra("open", true);

        // initViews must run first: setupData and setupToolbar use fields it assigns, and would
        // throw NullPointerException on null views otherwise.
        initViews();
        setupData();
        setupToolbar();
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        walletBalance = findViewById(R.id.walletBalance);

        sessionSpinner = findViewById(R.id.sessionSpinner);
        cbSP = findViewById(R.id.cbSP);
        cbDP = findViewById(R.id.cbDP);
        cbTP = findViewById(R.id.cbTP);

        etLeftDigit = findViewById(R.id.etLeftDigit);
        etMiddleDigit = findViewById(R.id.etMiddleDigit);
        etRightDigit = findViewById(R.id.etRightDigit);

        // One character per box, so the joined digit string in addBid is at most three characters
        // long.
        etLeftDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        etMiddleDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        etRightDigit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        etPoints = findViewById(R.id.etPoints);

        totalBids = findViewById(R.id.totalBids);
        totalPoints = findViewById(R.id.totalPoints);

        RecyclerView rvBidsView = findViewById(R.id.rvBids);
        progressBar = findViewById(R.id.progressBar);

        llCheckboxes = findViewById(R.id.llCheckboxes);

        llCheckboxes.setVisibility(View.VISIBLE);

        findViewById(R.id.btnSubmit).setOnClickListener(v -> addBid());
        findViewById(R.id.btnSubmitGame).setOnClickListener(v -> submitGame());

        // Auto-jump logic between digit fields
        setupAutoJump();

        rvBidsView.setLayoutManager(new LinearLayoutManager(this));

        // The stake is read before the item is removed; reversing the two lines would read the
        // next bid, or throw on the last index. Each bid stores its own per-pana stake, so
        // subtracting it keeps mTotalPoints in step with bidList.
        playingAdapter = new PlayingAdapter(this, bidList, position -> {
            mTotalPoints -= Integer.parseInt(bidList.get(position).getBid_points());
            bidList.remove(position);
            updateBottomBar();
            playingAdapter.notifyDataSetChanged();
        });

        rvBidsView.setAdapter(playingAdapter);
    }

    private void setupToolbar() {
        mToolbar.setNavigationOnClickListener(v -> finish());
        String gameType = "CHOICE PANA";
        if (!TextUtils.isEmpty(mMarketName)) {
            toolbarTitle.setText(mMarketName + " - " + gameType + " Board");
        } else {
            toolbarTitle.setText(gameType + " Board");
        }
        toolbarTitle.setSelected(true);
        mToolbar.setTitle("");
    }

    private void setupData() {
        // A decimal balance such as "150.75" is cast down to 150. An empty string keeps 0, and any
        // parse failure also resets it to 0.
        String currentCoinsStr = SharPrefClass.getCustomerCoins(this);
        try {
            if (!TextUtils.isEmpty(currentCoinsStr)) {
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

        String[] sessions = {"OPEN", "CLOSE"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sessions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sessionSpinner.setAdapter(adapter);
        // Index 0 is "OPEN" and 1 is "CLOSE", matching the array order above.
        sessionSpinner.setSelection(mIsOpen ? 0 : 1);
    }

    /**
     * Each failed check returns early and leaves the inputs, bidList and mTotalPoints untouched.
     * Only after all checks pass are bids appended and the total raised.
     */
    private void addBid() {
        // ============================
        //  INPUT FETCH
        // ============================
        String d1 = etLeftDigit.getText().toString().trim();
        String d2 = etMiddleDigit.getText().toString().trim();
        String d3 = etRightDigit.getText().toString().trim();
        // Empty boxes drop out of the join, so "1", "" and "5" give "15", a two-digit input. With
        // fewer than three digits no single pana can be formed.
        String digits = d1 + d2 + d3;

        String points = etPoints.getText().toString().trim();

        // ============================
        //  VALIDATIONS
        // ============================
        if (TextUtils.isEmpty(digits)) {
            Toast.makeText(this,
                    getString(R.string.please_enter_digits), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(points)) {
            etPoints.setError(getString(R.string.please_enter_points));
            return;
        }

        int p;
        try {
            // Non-numeric text, or a number too large for int such as "99999999999", throws and is
            // reported as a points error.
            p = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            etPoints.setError(getString(R.string.please_enter_points));
            return;
        }

        // These defaults stay in force when a stored limit is null.
        int minBid = 0, maxBid = 99999;

        try {
            String min = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_BID_AMOUNT);
            String max = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_BID_AMOUNT);
            if (min != null) minBid = Integer.parseInt(min);
            if (max != null) maxBid = Integer.parseInt(max);
        } catch (Exception e) {
            // If either value fails to parse, the range falls back to 0 to 99999, because maxBid
            // either was never assigned or is still at its default; a missing value keeps only its
            // own default.
            minBid = 0;
        }

        // Both bounds are inclusive. With limits 10 and 10000, a stake of 5 is rejected and 10 is
        // accepted.
        if (p < minBid || p > maxBid) {
            Toast.makeText(this, "Minimum Bid Points " + minBid
                    + " and Maximum Bid Points " + maxBid, Toast.LENGTH_SHORT).show();
            return;
        }

        // ============================
        //  PANA GROUP SELECTION
        // ============================
        List<String> matchingPanas = new ArrayList<>();

        // The three groups cannot overlap. Single panas have three different digits, double
        // exactly two equal, and triple all equal, so adding the lists together adds no
        // duplicates.
        if (cbSP.isChecked()) matchingPanas.addAll(generateGroupPanas(digits, "single_panna"));
        if (cbDP.isChecked()) matchingPanas.addAll(generateGroupPanas(digits, "double_panna"));
        if (cbTP.isChecked()) matchingPanas.addAll(generateGroupPanas(digits, "triple_panna"));

        // For example, digits "11" with only SP ticked give an empty list, because no three
        // distinct digits exist.
        if (matchingPanas.isEmpty()) {
            Toast.makeText(this,
                    "No valid Pana can be formed from these digits",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // ============================
        //  INSUFFICIENT CHECK
        // ============================
        int totalRequired = p * matchingPanas.size();
        // The stake is charged once per pana. A stake of 10 with 4 panas needs 40; with 30 already
        // queued and 60 coins, 30 + 40 = 70 > 60, so the bid is refused.
        if (mTotalPoints + totalRequired > mCurrentCoins) {
            Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
            return;
        }

        // ============================
        //  ADD BIDS TO bidList
        // ============================
        String sessionVal = sessionSpinner.getSelectedItem().toString()
                .equalsIgnoreCase("OPEN") ? "Open" : "Close";

        // One bid per pana, each carrying the per-pana stake string rather than the total. An Open
        // bid puts the pana in the seventh constructor argument and a Close bid in the eighth.
        for (String pana : matchingPanas) {

            // The type is worked out again from the pana itself, so each bid is labelled by its
            // own digit pattern.
            String type = getPanaType(pana);

            if (sessionVal.equalsIgnoreCase("Open")) {
                bidList.add(new DataPlaying(
                        mGameID,
                        type,
                        "Open",
                        points,
                        "",
                        "",
                        pana,
                        ""));
            } else {
                bidList.add(new DataPlaying(
                        mGameID,
                        type,
                        "Close",
                        points,
                        "",
                        "",
                        "",
                        pana));
            }
        }

        // ============================
        //  UI UPDATE
        // ============================
        mTotalPoints += totalRequired;

        // Clearing the right box fires its watcher and moves focus to the middle box, and clearing
        // the middle box moves it to the left. The requestFocus below then fixes the final focus
        // on the left box.
        etLeftDigit.setText("");
        etMiddleDigit.setText("");
        etRightDigit.setText("");
        etPoints.setText("");
        etLeftDigit.requestFocus();

        updateBottomBar();
        playingAdapter.notifyDataSetChanged();

    }

    // ============================
//  NEXT JUMP AUTO LOGIC
// ============================
    private void setupAutoJump() {
        // A box holding one character moves focus forward, and an emptied box moves it back one.
        // The left box has no earlier box, so it only moves forward.
        etLeftDigit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    etMiddleDigit.requestFocus();
                }
            }
        });

        etMiddleDigit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    etRightDigit.requestFocus();
                } else if (s.length() == 0) {
                    // BACK DELETE → jump back
                    etLeftDigit.requestFocus();
                }
            }
        });

        etRightDigit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    etPoints.requestFocus();
                } else if (s.length() == 0) {
                    // BACK DELETE → jump back
                    etMiddleDigit.requestFocus();
                }
            }
        });
    }

    /**
     * Character.getNumericValue turns '0' to '9' into 0 to 9. Single panas use each index triple
     * i<j<k with three different digits, so three digits give at most one, e.g. "123" gives "123".
     * Double panas use each ordered index pair: "12" gives "112" and "122", and "123" gives six.
     * Triple panas repeat each different digit, so "12" gives "111" and "222". Every result is a
     * three-character string in sortPana order.
     */
    private List<String> generateGroupPanas(String digitsInput, String mode) {
        List<String> result = new ArrayList<>();
        // Convert the entered characters to numeric digits
        int[] digits = new int[digitsInput.length()];
        for (int i = 0; i < digitsInput.length(); i++) {
            digits[i] = Character.getNumericValue(digitsInput.charAt(i));
        }

        if (mode.equalsIgnoreCase("single_panna")) {
            for (int i = 0; i < digits.length; i++) {
                for (int j = i + 1; j < digits.length; j++) {
                    for (int k = j + 1; k < digits.length; k++) {
                        int a = digits[i], b = digits[j], c = digits[k];
                        if (a != b && b != c && a != c) {
                            String pana = sortPana(a, b, c);
                            // The contains check removes duplicates that arise from different
                            // index choices when the input repeats a digit.
                            if (!result.contains(pana)) result.add(pana);
                        }
                    }
                }
            }
        }
        else if (mode.equalsIgnoreCase("double_panna")) {
            for (int i = 0; i < digits.length; i++) {
                for (int j = 0; j < digits.length; j++) {
                    // Skipping i == j stops a box from being paired with itself. The doubled digit
                    // comes from i, and the odd one out from j.
                    if (i == j) continue;
                    // Logic: Choose two indices i and j. A, A, C pattern.
                    int a = digits[i], b = digits[i], c = digits[j];
                    // When two boxes hold the same digit, as in "11", the pair would form "111".
                    // That case is left to the triple group.
                    if (a != c) { // skip triple pana
                        String pana = sortPana(a, b, c);
                        if (!result.contains(pana)) result.add(pana);
                    }
                }
            }
        }
        else if (mode.equalsIgnoreCase("triple_panna")) {
            // The result is deduplicated, so "77" gives just "777".
            for (int i = 0; i < digits.length; i++) {
                int a = digits[i];
                String pana = sortPana(a, a, a);
                if (!result.contains(pana))
                    result.add(pana);
            }
        }

        return result;
    }

    // ============================
//  SORTING FUNCTION (0 > 9)
// ============================
    private String sortPana(int a, int b, int c) {

        // Array
        int[] arr = {a, b, c};

        // Sort custom: 1..9 ascending, 0 last
        for (int i = 0; i < 2; i++) {
            // A two-pass bubble sort, which is enough for three items. Zero is compared as 10 so
            // it sorts last: (0, 5, 2) becomes 2, 5, 0, giving "250".
            for (int j = 0; j < 2 - i; j++) {
                int val1 = (arr[j] == 0) ? 10 : arr[j];
                int val2 = (arr[j + 1] == 0) ? 10 : arr[j + 1];

                if (val1 > val2) {
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }

        // The leading "" makes the + operators join strings; without it the three ints would be
        // added together as a number.
        return "" + arr[0] + arr[1] + arr[2];
    }

    // ============================
// PANA TYPE
// ============================
    private String getPanaType(String pana) {

        // The method expects exactly three characters, which every string from sortPana has.
        int a = Character.getNumericValue(pana.charAt(0));
        int b = Character.getNumericValue(pana.charAt(1));
        int c = Character.getNumericValue(pana.charAt(2));

        // All three digits equal, e.g. "444".
        if (a == b && b == c) return "triple_panna";

        // Any other pana has exactly two equal digits, so it falls through to double.
        if (a != b && b != c && a != c) return "single_panna";

        return "double_panna";
    }

    /**
     * The wallet text shows coins left after the queued bids; mCurrentCoins itself is never
     * lowered here.
     */
    private void updateBottomBar() {
        totalBids.setText(String.valueOf(bidList.size()));
        totalPoints.setText(String.valueOf(mTotalPoints));
        walletBalance.setText(String.valueOf(mCurrentCoins - mTotalPoints));
    }

    private void submitGame() {

        // Nothing is sent and no dialog opens while the queue is empty.
        if (bidList.isEmpty()) {
            Toast.makeText(this, "Add at least one bid", Toast.LENGTH_SHORT).show();
            return;
        }

        // Wrap the JSON bid list with the API prefix and suffix
        String gsonData = new Gson().toJson(bidList);
        // The JSON array of bids is placed between two string resources to form the body sent to
        // placeBid.
        final String serverData = getString(R.string.bids_api_open) + gsonData + getString(R.string.bids_api_close);

        // serverData is built before the dialog opens, so the body sent is the list as it stood
        // when Submit was tapped. The network check runs only on confirm.
        MBSFragment mbsFragment = new MBSFragment(new MBSFragment.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                // Confirm - proceed to submit
                if (YourService.isOnline(ChoicePanaActivity.this)) {
                    // The request is sent only after confirmation and only while
                    // YourService.isOnline reports a connection.
                    submitBidsToServer(serverData);
                } else {
                    Toast.makeText(ChoicePanaActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Show MBS confirmation dialog
        mbsFragment.show(getSupportFragmentManager(), "MBSFragment");
    }

    private void submitBidsToServer(String serverData) {

        // The progress bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Off until the reply, so a second tap can't send the same bids again.
        findViewById(R.id.btnSubmitGame).setEnabled(false);

        // The stored login token is passed with the wrapped bid JSON.
        Call<DataMain> call = ApiClass.getClient().placeBid(SharPrefClass.getLoginToken(this), serverData);
        call.enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                // Both callbacks hide the progress bar and turn the button back on, so a failed
                // send can be retried.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    DataMain dataMain = response.body();
                    // The status check ignores case, so "Success" also counts as success.
                    if (dataMain.getStatus().equalsIgnoreCase("success")) {
                        // finish is passed as the dialog's callback, so the activity closes only
                        // when the dialog calls it.
                        DialogUtility.showSuccessDialog(ChoicePanaActivity.this, () -> finish());
                    } else {
                        Toast.makeText(ChoicePanaActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers a non-2xx reply or an empty body.
                    Toast.makeText(ChoicePanaActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataMain> call, Throwable t) {
                // Network or conversion errors end up here with the same message as a bad reply.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnSubmitGame).setEnabled(true);
                Toast.makeText(ChoicePanaActivity.this, "Failed to submit bids", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
