package com.valnemex.matkaapp.activityclass;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.SLListAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataStarlineGameList;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.TimeUtility;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StarlineActivity extends AppCompatActivity {

    View backBtn, historyIcon, bHisBtn, wHisBtn, chartTableBtn;
    TextView sinDV, sinPV, dobPV, triPV;
    RecyclerView recSL;
    /**
     * The lists and chart URL are static, so they outlive this activity; a new instance starts
     * with whatever the last successful fetch stored.
     */
    static List<DataStarlineGameList.Data.StarlineGame> starlineGameList = new ArrayList<>();
    static List<DataStarlineGameList.Data.StarlineRates> starlineRatesList = new ArrayList<>();
    public static String stringURL = "";
    SLListAdapter SLListAdapter;
    Vibrator mVibe;
    SwipeRefreshLayout refreshLayout;

    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_starline);
        ThemeHelper.applyThemeToViews(this);

        intVariables();
        confRecycler(this);
        clickListeners(this);
        // Runs before the fetch so rates from an earlier load appear at once; on a first launch
        // the list is empty and the method returns without touching the views.
        updateRatesUI();
        getStarlineGameList();

        // The filter matches the "checkingInternet" action; it is registered in onResume and
        // unregistered in onPause, so those two must stay paired.
        new Utility((TextView) findViewById(R.id.internet_text));
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");
        Intent i = new Intent(this, YourService.class);
        startService(i);
    }


    private void intVariables() {
        recSL = findViewById(R.id.recy_s_l);
        sinDV = findViewById(R.id.single_d_v);
        sinPV = findViewById(R.id.single_p_v);
        dobPV = findViewById(R.id.double_p_v);
        triPV = findViewById(R.id.triple_p_v);
        mVibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        bHisBtn = findViewById(R.id.bHisBtn);
        wHisBtn = findViewById(R.id.wHisBtn);
        chartTableBtn = findViewById(R.id.chartTableBtn);
        historyIcon = findViewById(R.id.history_icon);
        backBtn = findViewById(R.id.back_btn);
        refreshLayout = findViewById(R.id.swipe_ref_lyt);
    }

    private void clickListeners(Context context) {
        if (backBtn != null) {
            backBtn.setOnClickListener(v -> onBackPressed());
        }
        if (historyIcon != null) {
            historyIcon.setOnClickListener(v -> {
                Intent intent = new Intent(context, TableActivity.class);
                intent.putExtra(getString(R.string.chart), stringURL);
                startActivity(intent);
            });
        }
        if (bHisBtn != null) {
            bHisBtn.setOnClickListener(v -> {
                // Both history buttons pass the same history type, 400, so they open the same
                // view.
                int hisType = Integer.valueOf(400);
                Intent intent = new Intent(context, WonHistoryActivity.class);
                intent.putExtra(getString(R.string.history), hisType);
                startActivity(intent);
            });
        }
        if (wHisBtn != null) {
            wHisBtn.setOnClickListener(v -> {
                int hisType = Integer.valueOf(400);
                Intent intent = new Intent(context, WonHistoryActivity.class);
                intent.putExtra(getString(R.string.history), hisType);
                startActivity(intent);
            });
        }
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
    public void confRecycler(Context context) {
        if (SLListAdapter == null) {
            SLListAdapter = new SLListAdapter(context, starlineGameList, stringURL,
                    (slGame, itemView) -> {

                        // A game opens only when the server marks it playable and its close time,
                        // looked up by name, has not passed; failing either shows the closed
                        // toast.
                        boolean isRunning = (slGame.isPlay() && !TimeUtility.isCloseTimePast(slGame.getName()));

                        if (isRunning) {
                            Intent intent = new Intent(context, SLTurnamentActivity.class);
                            intent.putExtra(context.getString(R.string.game), slGame.getId());
                            intent.putExtra("market_name", slGame.getName());
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "Bidding is closed for this game", Toast.LENGTH_SHORT).show();
                        }
                    });
            recSL.setLayoutManager(new LinearLayoutManager(context));
            recSL.setAdapter(SLListAdapter);
        } else {
            SLListAdapter.updateList(starlineGameList, stringURL);
        }
    }

    /**
     * Rates are placed by position: index 0 to 3 fill sinDV, sinPV, dobPV and triPV, and entries
     * past the fourth are ignored. Each shows cost-earning, e.g. cost 10 and earning 95 give
     * "10-95".
     */
    private void updateRatesUI() {
        if (starlineRatesList == null || starlineRatesList.isEmpty()) return;
        for (int i = 0; i < starlineRatesList.size(); i++) {
            String ratesTxt = starlineRatesList.get(i).getCost_amount() + "-" + starlineRatesList.get(i).getEarning_amount();
            if (i == 0) sinDV.setText(ratesTxt);
            if (i == 1) sinPV.setText(ratesTxt);
            if (i == 2) dobPV.setText(ratesTxt);
            if (i == 3) triPV.setText(ratesTxt);
        }
    }

    private void getStarlineGameList() {
        refreshLayout.setRefreshing(true);
        String authToken = SharPrefClass.getLoginInToken(this);
        if (authToken == null) return;

        Call<DataStarlineGameList> call = ApiClass.getClient().slTurnament(authToken, "");
        call.enqueue(new Callback<DataStarlineGameList>() {
            @Override
            public void onResponse(Call<DataStarlineGameList> call, Response<DataStarlineGameList> response) {
                if (response.isSuccessful()) {
                    DataStarlineGameList responseData = response.body();
                    // Only a "success" status, in any letter case, replaces the data; any other
                    // status keeps the previous lists and just stops the spinner.
                    if (responseData != null && responseData.getStatus().equalsIgnoreCase("success")) {
                        DataStarlineGameList.Data responseMyData = responseData.getData();
                        // The server lists are assigned as they are, so updateRatesUI and
                        // confRecycler must run afterwards for the views to reflect them.
                        starlineGameList = responseMyData.getStarlineGame();
                        starlineRatesList = responseMyData.getStarlineRates();
                        stringURL = responseMyData.getStarlineChart();
                        updateRatesUI();
                        confRecycler(StarlineActivity.this);
                    }
                } else {
                    Toast.makeText(StarlineActivity.this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<DataStarlineGameList> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(StarlineActivity.this, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(Utility.myReceiver);
    }
}
