/*
 * Shows the Starline draws in a list under the rate table, and opens the betting, chart and
 * history screens from it. onCreateView binds the views, builds the adapter over the static lists,
 * paints any stored rates and then posts starline_list. A successful reply overwrites the static
 * lists and chart URL and repaints through updateRatesUI and setupRecycler. updateData feeds the
 * same path without a request and recall reruns the request; both go through the static instance,
 * which is set while a view exists and cleared in onDestroyView.
 */
package com.valnemex.matkaapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.SLTurnamentActivity;
import com.valnemex.matkaapp.activityclass.TableActivity;
import com.valnemex.matkaapp.activityclass.WonHistoryActivity;
import com.valnemex.matkaapp.adapterclass.SLListAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataStarlineGameList;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.TimeUtility;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starline tab of the dashboard listing draws, rates and the chart link. The data fields are
 * static so updateData can fill them before or between views, and instance lets static callers
 * trigger a refresh.
 */
public class StarlineFragment extends Fragment {

    /**
     * clickListeners checks each of these for null, so the layout may leave any of these buttons
     * out.
     */
    View backBtn, historyIcon, bHisBtn, wHisBtn, chartTableBtn;
    TextView sinDV, sinPV, dobPV, triPV;
    RecyclerView recSL;
    /**
     * The lists and chart URL are static, so they outlive this page; a new instance starts
     * with whatever the last successful fetch stored.
     */
    static List<DataStarlineGameList.Data.StarlineGame> starlineGameList = new ArrayList<>();
    static List<DataStarlineGameList.Data.StarlineRates> starlineRatesList = new ArrayList<>();
    public static String stringURL = "";
    SLListAdapter slListAdapter;
    Vibrator mVibe;
    SwipeRefreshLayout refreshLayout;
    Context context;
    /**
     * Points at the fragment whose view currently exists; onDestroyView clears it only if it still
     * points at this one.
     */
    static StarlineFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_starline, container, false);
        // Kept for the network callbacks and click handlers, which run after onCreateView returns.
        context = view.getContext();
        instance = StarlineFragment.this;
        ThemeHelper.applyThemeToView(view, getContext());

        // initViews reads context for the vibrator, so it must follow the assignment above, and
        // setupRecycler and clickListeners need the views it binds.
        initViews(view);
        setupRecycler(context);
        clickListeners(context);
        // Runs before the fetch so rates from an earlier load appear at once; on a first launch
        // the list is empty and the method returns without touching the views.
        updateRatesUI();
        // The request runs on every view creation, so coming back to this tab always refreshes the
        // list.
        getStarlineGameList();
        return view;
    }


    private void initViews(View view) {
        recSL = view.findViewById(R.id.recy_s_l);
        sinDV = view.findViewById(R.id.single_d_v);
        sinPV = view.findViewById(R.id.single_p_v);
        dobPV = view.findViewById(R.id.double_p_v);
        triPV = view.findViewById(R.id.triple_p_v);
        mVibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        bHisBtn = view.findViewById(R.id.bHisBtn);
        wHisBtn = view.findViewById(R.id.wHisBtn);
        chartTableBtn = view.findViewById(R.id.chartTableBtn);
        historyIcon = view.findViewById(R.id.history_icon);
        backBtn = view.findViewById(R.id.back_btn);
        refreshLayout = view.findViewById(R.id.swipe_ref_lyt);
    }

    /**
     * The parameter shadows the context field; when called from onCreateView both hold the same
     * view context.
     */
    private void clickListeners(Context context) {
        if (backBtn != null) {
            // On the dashboard, back from any page but Home returns to Home.
            backBtn.setOnClickListener(v -> requireActivity().onBackPressed());
        }
        if (historyIcon != null) {
            historyIcon.setOnClickListener(v -> {
                Intent intent = new Intent(context, TableActivity.class);
                // stringURL is read at the tap, not when the listener is set, so a tap after a
                // fetch passes the latest chart link.
                intent.putExtra(getString(R.string.chart), stringURL);
                startActivity(intent);
            });
        }
        if (bHisBtn != null) {
            bHisBtn.setOnClickListener(v -> {
                // Bid history is 400 and win history 300, as on the Bid page's Starline cards.
                int hisType = 400;
                Intent intent = new Intent(context, WonHistoryActivity.class);
                intent.putExtra(getString(R.string.history), hisType);
                startActivity(intent);
            });
        }
        if (wHisBtn != null) {
            wHisBtn.setOnClickListener(v -> {
                int hisType = 300;
                Intent intent = new Intent(context, WonHistoryActivity.class);
                intent.putExtra(getString(R.string.history), hisType);
                startActivity(intent);
            });
        }
        // Does the same as the history icon: both open TableActivity with the current chart URL.
        if (chartTableBtn != null) {
            chartTableBtn.setOnClickListener(v -> {
                Intent intent = new Intent(context, TableActivity.class);
                intent.putExtra(getString(R.string.chart), stringURL);
                startActivity(intent);
            });
        }

        // Pull-to-refresh reruns the full fetch, which replaces rates, games and chart URL
        // together.
        refreshLayout.setOnRefreshListener(this::getStarlineGameList);
    }

    /**
     * The adapter is built once; later calls only hand it the new list and chart URL, so the
     * layout manager and click handler are set a single time.
     */
    public void setupRecycler(Context context) {
        if (slListAdapter == null) {
            // The adapter is given the list object that starlineGameList holds at this moment; a
            // fetch replaces that field with a new list, so later calls must hand it over through
            // updateList.
            slListAdapter = new SLListAdapter(context, starlineGameList, stringURL,
                    (slGame, itemView) -> {

                        // A game opens only when the server marks it playable and its close time,
                        // looked up by name, has not passed; failing either shows the closed
                        // toast.
                        boolean isRunning = (slGame.isPlay() && !TimeUtility.isCloseTimePast(slGame.getName()));

                        if (isRunning) {
                            Intent intent = new Intent(context, SLTurnamentActivity.class);
                            // The game id goes under the key text of R.string.game and the name
                            // under the literal key market_name; the receiving screen has to read
                            // them with the same keys.
                            intent.putExtra(context.getString(R.string.game), slGame.getId());
                            intent.putExtra("market_name", slGame.getName());
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "Bidding is closed for this game", Toast.LENGTH_SHORT).show();
                        }
                    });
            recSL.setLayoutManager(new LinearLayoutManager(context));
            recSL.setAdapter(slListAdapter);
        } else {
            // Reached on refreshes of a live view; onDestroyView sets the adapter back to null, so
            // a rebuilt view takes the first branch.
            slListAdapter.updateList(starlineGameList, stringURL);
        }
    }

    /**
     * Rates are placed by position: index 0 to 3 fill sinDV, sinPV, dobPV and triPV, and entries
     * past the fourth are ignored. Each shows cost-earning, e.g. cost 10 and earning 95 give
     * "10-95".
     */
    private void updateRatesUI() {
        // updateData may store null, so this guard also covers a caller that passes no list.
        if (starlineRatesList == null || starlineRatesList.isEmpty()) return;
        // With fewer than four rates only the first views change and the rest keep their earlier
        // text; two rates, for example, fill only sinDV and sinPV.
        for (int i = 0; i < starlineRatesList.size(); i++) {
            // A null amount is joined as the text null, by Java string concatenation.
            String ratesTxt = starlineRatesList.get(i).getCost_amount() + "-" + starlineRatesList.get(i).getEarning_amount();
            if (i == 0) sinDV.setText(ratesTxt);
            if (i == 1) sinPV.setText(ratesTxt);
            if (i == 2) dobPV.setText(ratesTxt);
            if (i == 3) triPV.setText(ratesTxt);
        }
    }

    private void getStarlineGameList() {
        // The spinner also shows for the first load from onCreateView, not only for a pull.
        refreshLayout.setRefreshing(true);
        String authToken = SharPrefClass.getLoginToken(context);
        // Without a stored login token no request is sent and nothing is shown to the user.
        if (authToken == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // data is sent empty; the reply carries games, rates and chart URL together.
        Call<DataStarlineGameList> call = ApiClass.getClient().starlineList(authToken, "");
        // Retrofit on Android delivers these callbacks on the main thread, so they may touch the
        // views directly.
        call.enqueue(new Callback<DataStarlineGameList>() {
            @Override
            public void onResponse(Call<DataStarlineGameList> call, Response<DataStarlineGameList> response) {
                // isSuccessful means an HTTP status from 200 to 299; a 2xx reply whose body is
                // missing or not a success changes nothing and shows no toast.
                if (response.isSuccessful()) {
                    DataStarlineGameList responseData = response.body();
                    // Only a "success" status, in any letter case, replaces the data; any other
                    // status keeps the previous lists and just stops the spinner.
                    if (responseData != null && responseData.getStatus().equalsIgnoreCase("success")) {
                        DataStarlineGameList.Data responseMyData = responseData.getData();
                        // The server lists are assigned as they are, so updateRatesUI and
                        // setupRecycler must run afterwards for the views to reflect them.
                        starlineGameList = responseMyData.getStarlineGame();
                        starlineRatesList = responseMyData.getStarlineRates();
                        stringURL = responseMyData.getStarlineChart();
                        updateRatesUI();
                        setupRecycler(context);
                    }
                } else {
                    // Only a non-2xx HTTP status reaches this toast.
                    Toast.makeText(context, context.getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
                // Reached after both branches, so the spinner stops whatever the reply held.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<DataStarlineGameList> call, Throwable t) {
                // Network errors and bodies Gson cannot parse end here; the stored lists stay as
                // they were.
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, context.getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rebuilt view needs its own adapter and layout manager from setupRecycler, and the
        // static helpers must not reach the destroyed views.
        slListAdapter = null;
        if (instance == this) instance = null;
    }

    /**
     * Called from outside to fetch again; with no live view it does nothing, and the next
     * onCreateView fetches anyway.
     */
    public static void recall() {
        StarlineFragment f = instance;
        if (f != null) f.getStarlineGameList();
    }

    /**
     * Stores the values exactly as given. The view refreshes only if one currently exists;
     * otherwise onCreateView picks the data up later.
     */
    public static void updateData(List<DataStarlineGameList.Data.StarlineGame> games,
                                  List<DataStarlineGameList.Data.StarlineRates> rates, String chart) {
        // The lists are stored by reference, so later changes the caller makes to them also show
        // here.
        starlineGameList = games;
        starlineRatesList = rates;
        stringURL = chart;
        StarlineFragment f = instance;
        // instance is non-null only between onCreateView and onDestroyView, so the views of f are
        // bound here.
        if (f != null) {
            f.updateRatesUI();
            f.setupRecycler(f.context);
        }
    }
}
