/*
 * Shows one kind of wallet history, picked by the type argument. The records come from the shared
 * Retrofit client and are drawn by a PurseAdapter over a single list that this fragment owns.
 * loadData runs on creation and on every swipe refresh, and it picks the path: types 3 and 4 fetch
 * bid or win records and turn each into a statement row, types 0 and 1 fetch one wallet statement
 * and filter it, and any other type fires four requests at once whose replies are merged and
 * sorted newest first. Every callback returns early once the fragment is detached, and the
 * combined path also drops replies from a superseded load.
 */
package com.valnemex.matkaapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.PurseAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.responseclass.DataWalletHistory;
import com.valnemex.matkaapp.responseclass.DataWin;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionFragment extends Fragment {

    /**
     * Key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String ARG_TYPE = "type";
    // 0: Fund, 1: Withdraw, 3: Bids, 4: Wins, other: All
    private int type;
    /**
     * The adapter is built over this exact object, so every load path clears and refills it in
     * place instead of assigning a new list.
     */
    private List<DataWalletHistory.Data.Statement> modelWalletArrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PurseAdapter purseAdapter;
    /**
     * These lookups may come back null if the layout lacks an id, so each use below is
     * null-checked.
     */
    private View emptyImage, btnPrevious, btnNext, btnPageInfo;
    // The pending counter of the latest combined load; callbacks of an earlier load are dropped.
    private int[] mCombinedPending;

    public TransactionFragment() {
    }

    /**
     * Passing the type through the arguments bundle lets it survive the fragment being recreated
     * by the system, which a constructor parameter would not.
     */
    public static TransactionFragment newInstance(int type) {
        TransactionFragment fragment = new TransactionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type stays 0, so the fragment shows the added-fund history.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_ref_lyt);
        emptyImage = view.findViewById(R.id.emptyImage);
        btnPrevious = view.findViewById(R.id.btn_previous);
        btnNext = view.findViewById(R.id.btn_next);
        btnPageInfo = view.findViewById(R.id.btn_page_info);

        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            purseAdapter = new PurseAdapter(getContext(), modelWalletArrayList);
            recyclerView.setAdapter(purseAdapter);
        }

        if (swipeRefreshLayout != null) {
            // Pull to refresh reruns exactly the same load path that ran when the screen opened.
            swipeRefreshLayout.setOnRefreshListener(this::loadData);
        }

        if (btnPrevious != null) {
            // Both paging buttons only show a toast; the list is never paged.
            btnPrevious.setOnClickListener(v -> Toast.makeText(getContext(), "No more records", Toast.LENGTH_SHORT).show());
        }

        if (btnNext != null) {
            btnNext.setOnClickListener(v -> Toast.makeText(getContext(), "No more records", Toast.LENGTH_SHORT).show());
        }

        // The load starts only after the views are bound, because loadData returns at once while
        // swipeRefreshLayout is null.
        loadData();
        return view;
    }

    /**
     * Fetches bid records (isBid true) or win records and replaces the list with their converted
     * rows, dropping any row whose details string is null or empty. If the reply is not a success,
     * the old list is kept and only the empty image is updated.
     */
    private void loadBidWinHistory(String token, boolean isBid) {
        swipeRefreshLayout.setRefreshing(true);
        
        // Use a 30-day window
        Calendar cal = Calendar.getInstance();
        // Sent to the server, so the digits are always ASCII, whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The end of the window is today at end of day. The calendar is then moved back 30 days
        // for the start at midnight, so the window spans 31 calendar days counting today.
        String toDate = sdf.format(cal.getTime()) + " 23:59:59";
        cal.add(Calendar.DATE, -30);
        String fromDate = sdf.format(cal.getTime()) + " 00:00:00";

        Call<DataWin> call;
        if (isBid) {
            call = ApiClass.getClient().bidHistory(token, fromDate, toDate);
        } else {
            call = ApiClass.getClient().winHistory(token, fromDate, toDate);
        }

        call.enqueue(new Callback<DataWin>() {
            @Override
            public void onResponse(Call<DataWin> call, Response<DataWin> response) {
                // The reply can arrive after the user has left the screen, so views are touched
                // only while the fragment is still attached.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    DataWin data = response.body();
                    if ("success".equalsIgnoreCase(data.getStatus()) && data.getData() != null) {
                        modelWalletArrayList.clear();
                        for (DataWin.Data item : data.getData()) {
                            DataWalletHistory.Data.Statement converted = convertToStatement(item, isBid);
                            if (converted != null && converted.getTransDet() != null && !converted.getTransDet().isEmpty()) {
                                modelWalletArrayList.add(converted);
                            }
                        }
                        if (purseAdapter != null) {
                            purseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (emptyImage != null) {
                    // The empty image follows the list on every reply, including a non-success
                    // status that left the list unchanged.
                    emptyImage.setVisibility(modelWalletArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Call<DataWin> call, Throwable t) {
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                if (emptyImage != null) {
                    emptyImage.setVisibility(modelWalletArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Builds a display row from a bid or win record. Amount, date and status text come from the
     * bid fields or the win fields, the type is "debit" for bids and "credit" for wins, and the
     * details read "Market : BetType : Session : Digit".
     */
    private DataWalletHistory.Data.Statement convertToStatement(DataWin.Data item, boolean isBid) {
        String gameName = item.getGameName();
        
        // 1. Resolve Market Name
        if (gameName == null || gameName.isEmpty() || gameName.equalsIgnoreCase("Main Game")) {
            // When the record has no usable market name, the name is looked up by game id in the
            // list held by DashboardFragment; if that list is still null, the fallback below
            // applies.
            List<DataGameList.Data> games = DashboardFragment.getGameList();
            if (games != null) {
                for (DataGameList.Data g : games) {
                    if (g.getId().equals(item.getGameId())) {
                        gameName = g.getName();
                        break;
                    }
                }
            }
        }
        
        if (gameName == null || gameName.isEmpty() || gameName.equalsIgnoreCase("Main Game")) {
            // For example, a record with game id 7 and no resolvable name becomes "Game 7".
            gameName = "Game " + item.getGameId();
        }

        // 2. Resolve Bet Type and Digit
        String gtype = item.getGameType() != null ? item.getGameType().toLowerCase() : "";
        // The session is lowercased here, so the "open" checks below ignore case; it is
        // capitalised again when it goes into the details.
        String sess = item.getSession() != null ? item.getSession().toLowerCase() : "";
        // A game type that matches none of the branches keeps its lowercased raw text as the
        // label.
        String betType = gtype;
        String digit;
        
        // The first matching branch wins, so the order of these contains checks decides the label;
        // "single_digit" is matched whole so that "single_panna" reaches its own branch.
        if (gtype.contains("single_digit")) {
            betType = "Single Digit";
        } else if (gtype.contains("jodi")) {
            betType = "Jodi";
        } else if (gtype.contains("single_panna")) {
            betType = "Single Pana";
        } else if (gtype.contains("double_panna")) {
            betType = "Double Pana";
        } else if (gtype.contains("triple_panna")) {
            betType = "Triple Pana";
        } else if (gtype.contains("half")) {
            betType = "Half Sangam";
        } else if (gtype.contains("full")) {
            betType = "Full Sangam";
        }

        // The digit is chosen by a separate chain from the label. Jodi joins the open and close
        // digits, so "4" and "7" give "47". A half sangam in the open session gives open pana plus
        // close digit, for example "123-6", and otherwise open digit plus close pana. Every other
        // type, the pana ones and unknown ones included, takes the open pana for session "open"
        // and the close pana for any other session.
        if (gtype.contains("single_digit")) {
            digit = sess.equalsIgnoreCase("open") ? item.getOpenDigit() : item.getCloseDigit();
        } else if (gtype.contains("jodi")) {
            digit = item.getOpenDigit() + item.getCloseDigit();
        } else if (gtype.contains("sangam")) {
            if (gtype.contains("half")) {
                digit = sess.equalsIgnoreCase("open") ? item.getOpenPana() + "-" + item.getCloseDigit() : item.getOpenDigit() + "-" + item.getClosePana();
            } else {
                digit = item.getOpenPana() + "-" + item.getClosePana();
            }
        } else {
            digit = sess.equalsIgnoreCase("open") ? item.getOpenPana() : item.getClosePana();
        }
        
        // format: Market : BetType : Session : Digit
        String details = gameName + " : " + betType + " : " + 
                        (sess.isEmpty() ? "" : sess.substring(0,1).toUpperCase() + sess.substring(1)) + 
                        " : " + digit;

        String amount = isBid ? item.getBidPoints() : item.getWinPoints();
        String type = isBid ? "debit" : "credit";
        String date = isBid ? item.getBiddedAt() : item.getWonAt();
        
        String statusStr = isBid ? "Bid placed" : "Win";

        // The fourth argument is always "success", whatever the record's own state.
        return new DataWalletHistory.Data.Statement(
                amount,
                type,
                details,
                "success",
                date,
                statusStr
        );
    }

    /**
     * Clears the list and sends four requests at once: the wallet statement, the withdraw
     * statement, and the bid and win histories with empty dates. Each reply appends to the shared
     * list. Only when all four have answered does checkAllCallsFinished sort the rows and show
     * them.
     */
    private void fetchCombinedData(String token) {
        swipeRefreshLayout.setRefreshing(true);
        modelWalletArrayList.clear();

        // The count must equal the number of enqueue calls at the end of this method. If it is too
        // high the spinner never stops; if it is too low the list is shown before every reply is
        // in.
        final int[] callsPending = {4};
        // Each load gets a new array, so replies from an earlier load fail the identity check.
        // They then neither decrement this load's counter nor append to the freshly cleared list.
        mCombinedPending = callsPending;
        // A one-element array, so the anonymous callbacks can write it. The wallet and withdraw
        // replies both write it, and whichever arrives last wins.
        final double[] availablePointsRef = {0.0};

        Callback<DataWalletHistory> walletCallback = new Callback<DataWalletHistory>() {
            @Override
            public void onResponse(Call<DataWalletHistory> call, Response<DataWalletHistory> response) {
                if (!isAdded() || callsPending != mCombinedPending) return;
                callsPending[0]--;
                if (response.isSuccessful() && response.body() != null) {
                    DataWalletHistory data = response.body();
                    if ("success".equalsIgnoreCase(data.getStatus()) && data.getData() != null) {
                        try {
                            // A null or unparseable value throws here and is swallowed, leaving
                            // 0.0 or whatever the other statement reply stored.
                            availablePointsRef[0] = Double.parseDouble(data.getData().getAvailablePoints());
                        } catch (Exception ignored) {}
                        if (data.getData().getStatement() != null) {
                            for (DataWalletHistory.Data.Statement stmt : data.getData().getStatement()) {
                                if (shouldShowStatement(stmt)) {
                                    modelWalletArrayList.add(stmt);
                                }
                            }
                        }
                    }
                }
                checkAllCallsFinished(callsPending, availablePointsRef);
            }

            @Override
            public void onFailure(Call<DataWalletHistory> call, Throwable t) {
                if (!isAdded() || callsPending != mCombinedPending) return;
                callsPending[0]--;
                checkAllCallsFinished(callsPending, availablePointsRef);
            }
        };

        Callback<DataWin> bidWinCallback = new Callback<DataWin>() {
            @Override
            public void onResponse(Call<DataWin> call, Response<DataWin> response) {
                if (!isAdded() || callsPending != mCombinedPending) return;
                callsPending[0]--;
                if (response.isSuccessful() && response.body() != null) {
                    DataWin data = response.body();
                    if ("success".equalsIgnoreCase(data.getStatus()) && data.getData() != null) {
                        // The bid and win calls share this callback, so the kind is read from the
                        // request URL: any URL containing "bid" is converted as a bid.
                        boolean isBid = call.request().url().toString().contains("bid");
                        for (DataWin.Data item : data.getData()) {
                            // Rows are added here without the empty-details check that
                            // loadBidWinHistory applies.
                            modelWalletArrayList.add(convertToStatement(item, isBid));
                        }
                    }
                }
                checkAllCallsFinished(callsPending, availablePointsRef);
            }

            @Override
            public void onFailure(Call<DataWin> call, Throwable t) {
                if (!isAdded() || callsPending != mCombinedPending) return;
                // A failure still counts as an answer, so the spinner stops and whatever did
                // arrive is shown.
                callsPending[0]--;
                checkAllCallsFinished(callsPending, availablePointsRef);
            }
        };

        ApiClass.getClient().walletStatement(token, "").enqueue(walletCallback);
        ApiClass.getClient().withdrawStatement(token, "").enqueue(walletCallback);
        ApiClass.getClient().bidHistory(token, "", "").enqueue(bidWinCallback);
        ApiClass.getClient().winHistory(token, "", "").enqueue(bidWinCallback);
    }

    /**
     * Runs after every reply but acts only when the counter reaches zero, so the sort and notify
     * happen once per load, on its last reply.
     */
    private void checkAllCallsFinished(int[] callsPending, double[] availablePointsRef) {
        if (callsPending[0] <= 0) {
            swipeRefreshLayout.setRefreshing(false);
            sortTransactionsByDate();
            if (purseAdapter != null) {
                purseAdapter.setAvailablePoints(availablePointsRef[0]);
                purseAdapter.notifyDataSetChanged();
            }
            if (emptyImage != null) {
                emptyImage.setVisibility(modelWalletArrayList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Orders the list newest first. Rows whose date matches neither pattern go to the end, and
     * Collections.sort, being stable, keeps those rows in their existing order among themselves.
     */
    private void sortTransactionsByDate() {
        // The 24-hour numeric pattern is tried first, with the device locale.
        final SimpleDateFormat sdfFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The pattern is tried in order after the first. A string like "05 Mar 2021 04:10:00 PM"
        // only parses here, with the English month names and AM/PM markers whatever the device
        // language.
        final SimpleDateFormat sdfFormat2 = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.US);
        
        Collections.sort(modelWalletArrayList, new Comparator<DataWalletHistory.Data.Statement>() {
            @Override
            public int compare(DataWalletHistory.Data.Statement o1, DataWalletHistory.Data.Statement o2) {
                // Both dates are parsed again on every comparison; nothing is cached between
                // comparisons.
                Date d1 = parseDate(o1.getCreatedAt(), sdfFormat1, sdfFormat2);
                Date d2 = parseDate(o2.getCreatedAt(), sdfFormat1, sdfFormat2);
                
                if (d1 == null && d2 == null) return 0;
                if (d1 == null) return 1;
                if (d2 == null) return -1;
                
                return d2.compareTo(d1); // Latest first
            }
        });
    }

    /**
     * Returns the first successful parse in the order given, or null when the string is null or
     * every format throws. DateFormat.parse(String) reads from the start and accepts trailing text
     * after a match.
     */
    private Date parseDate(String dateStr, SimpleDateFormat... formats) {
        if (dateStr == null) return null;
        for (SimpleDateFormat format : formats) {
            try {
                return format.parse(dateStr);
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Decides whether a wallet statement row is shown; the order of the checks matters. Any
     * message containing "added fund", "credit" or "withdraw" is shown before the bid rules run,
     * so a message such as "credit for bid" is always kept. Rows that are neither wallet nor bid
     * rows are shown.
     */
    private boolean shouldShowStatement(DataWalletHistory.Data.Statement stmt) {
        String transMsg = stmt.getTransMsg() != null ? stmt.getTransMsg().toLowerCase() : "";
        String transDet = stmt.getTransDet();

        // Wallet transactions always allowed
        if (transMsg.contains("added fund") || transMsg.contains("credit") || transMsg.contains("withdraw")) {
            return true;
        }

        // Bidding transactions filtering
        if (transMsg.contains("bid") || transMsg.contains("main game")) {
            // A bid row with no details is hidden.
            if (transDet == null || transDet.isEmpty()) return false;

            // Details holding only a game ID: show only if the ID is a known game
            if (transDet.matches("\\d+") || transDet.toLowerCase().startsWith("id:")) {
                // Every non-digit is stripped, so "id: 12" and "12" both become "12". The row is
                // then shown only if a known game has that id.
                String onlyId = transDet.replaceAll("[^0-9]", "");
                List<DataGameList.Data> games = DashboardFragment.getGameList();
                if (games != null) {
                    for (DataGameList.Data g : games) {
                        if (g.getId().equals(onlyId)) {
                            return true;
                        }
                    }
                }
                // An unknown id, or a game list not yet loaded, hides the row.
                return false;
            }
        }
        
        // Everything else is shown
        return true;
    }

    /**
     * Needs a context and the bound refresh layout, so it does nothing before onCreateView. A
     * missing login token only stops the spinner, and no request is sent.
     */
    private void loadData() {
        if (getContext() == null || swipeRefreshLayout == null) return;
        String token = SharPrefClass.getLoginToken(getContext());
        if (token == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Handle specific history types
        if (type == 3) { // History of Bids
            loadBidWinHistory(token, true);
            return;
        } else if (type == 4) { // History of Wins
            loadBidWinHistory(token, false);
            return;
        }

        // The spinner starts before the branch below; the combined path starts it again itself.
        swipeRefreshLayout.setRefreshing(true);
        Call<DataWalletHistory> call;
        
        if (type == 0) {
            call = ApiClass.getClient().walletStatement(token, "");
        } else if (type == 1) {
            call = ApiClass.getClient().withdrawStatement(token, "");
        } else {
            fetchCombinedData(token);
            return;
        }
        
        call.enqueue(new Callback<DataWalletHistory>() {
                @Override
                public void onResponse(Call<DataWalletHistory> call, Response<DataWalletHistory> response) {
                    if (!isAdded()) return;
                    swipeRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        DataWalletHistory data = response.body();
                        // A non-success status keeps the old list and shows the server's message,
                        // if it sent one.
                        if ("success".equalsIgnoreCase(data.getStatus())) {
                            modelWalletArrayList.clear();
                            double availablePoints = 0.0;
                            if (data.getData() != null) {
                                try {
                                    availablePoints = Double.parseDouble(data.getData().getAvailablePoints());
                                } catch (Exception e) {}
                                
                                if (data.getData().getStatement() != null) {
                                    List<DataWalletHistory.Data.Statement> all = data.getData().getStatement();
                                    for (DataWalletHistory.Data.Statement stmt : all) {
                                        if (!shouldShowStatement(stmt)) continue;
                                        
                                        // Example: a credit row with the message "Win reward" is
                                        // left out of the fund list, and a debit row whose message
                                        // mentions "bid" is left out of the withdraw list.
                                        if (type == 0) { // Added Fund: only "credit" (exclude win)
                                            if ("credit".equalsIgnoreCase(stmt.getTransType())) {
                                                String msg = stmt.getTransMsg() != null ? stmt.getTransMsg().toLowerCase() : "";
                                                if (!msg.contains("win")) {
                                                    modelWalletArrayList.add(stmt);
                                                }
                                            }
                                        } else if (type == 1) { // Withdraw: only "debit" (exclude bid)
                                            if ("debit".equalsIgnoreCase(stmt.getTransType())) {
                                                String msg = stmt.getTransMsg() != null ? stmt.getTransMsg().toLowerCase() : "";
                                                if (!msg.contains("bid")) {
                                                    modelWalletArrayList.add(stmt);
                                                }
                                            }
                                        } else { // Any other type: All
                                            modelWalletArrayList.add(stmt);
                                        }
                                    }
                                }
                            }
                            if (purseAdapter != null) {
                                // The available points are 0.0 when the data is missing or the
                                // value does not parse.
                                purseAdapter.setAvailablePoints(availablePoints);
                                purseAdapter.notifyDataSetChanged();
                            }
                            if (emptyImage != null) {
                                emptyImage.setVisibility(modelWalletArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        } else if (data.getMessage() != null) {
                            Toast.makeText(getContext(), data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataWalletHistory> call, Throwable t) {
                    if (!isAdded()) return;
                    swipeRefreshLayout.setRefreshing(false);
                    // On failure, the list and the empty image are left as they were, and only a
                    // toast reports the error.
                    Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }
}
