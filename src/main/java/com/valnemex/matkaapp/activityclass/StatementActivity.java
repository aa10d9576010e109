/*
 * Shows the logged-in user's wallet history as a list, either deposits or withdrawals depending on
 * an int extra. onCreate binds the views, gives the adapter one shared list and starts the first
 * fetch. Pull-to-refresh calls the same loadData method. The callback refills that list in place
 * and tells the adapter to redraw. The refresh spinner is switched on before each request and off
 * in both callbacks.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.imageview.ShapeableImageView;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.PurseAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataWalletHistory;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatementActivity extends AppCompatActivity {


    /**
     * 0 selects deposit history and any other value selects withdrawals, both for the toolbar
     * title and for which endpoint loadData calls.
     */
    private int type = 0;
    /**
     * This same instance is handed to the adapter in onCreate, and loadData only clears and
     * refills it, never reassigns it.
     */
    private List<DataWalletHistory.Data.Statement> modelWalletArrayList = new ArrayList<>();

    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PurseAdapter purseAdapter;
    private ShapeableImageView emptyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_statement);
        ThemeHelper.applyThemeToViews(this);

        // A missing extra falls back to 0, so the screen opens as deposit history by default.
        type = getIntent().getIntExtra("type", 0);

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipe_ref_lyt);
        emptyImage = findViewById(R.id.emptyImage);


        toolbar.setTitle(getString(type == 0 ? R.string.deposit_history : R.string.withdraw_history_title));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        purseAdapter = new PurseAdapter(this, modelWalletArrayList);
        recyclerView.setAdapter(purseAdapter);


        swipeRefreshLayout.setOnRefreshListener(this::loadData);


        loadData();
    }

    /**
     * Runs for the first load and for each swipe, and builds a new Call every time because a
     * Retrofit Call can only be executed once.
     */
    private void loadData() {
        swipeRefreshLayout.setRefreshing(true);

        Call<DataWalletHistory> call;

        if (type == 0) {
            call = ApiClass.getClient().walletStatement(SharPrefClass.getLoginToken(this), "");
        } else {
            call = ApiClass.getClient().withdrawStatement(SharPrefClass.getLoginToken(this), "");
        }

        call.enqueue(new Callback<DataWalletHistory>() {
            @Override
            public void onResponse(Call<DataWalletHistory> call, Response<DataWalletHistory> response) {
                // Stopped first so the spinner ends even for an HTTP error or an empty body, where
                // nothing else changes and no message is shown.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    DataWalletHistory data = response.body();
                    if (data.getStatus().equalsIgnoreCase("success")) {
                        // Cleared before the null checks, so a success reply with no data or no
                        // statement empties the list and brings up the empty image.
                        modelWalletArrayList.clear();

                        if (data.getData() != null && data.getData().getStatement() != null) {
                            modelWalletArrayList.addAll(data.getData().getStatement());
                            // The running balances are worked back from the current balance.
                            try {
                                // A missing or non-numeric balance string is swallowed here, so
                                // setAvailablePoints is simply not called while the rows are still
                                // shown.
                                purseAdapter.setAvailablePoints(Double.parseDouble(data.getData().getAvailablePoints()));
                            } catch (Exception ignored) {}
                        }
                        purseAdapter.notifyDataSetChanged();

                        // Decided after the refill, so an empty success reply shows the
                        // placeholder and a later non-empty one hides it again.
                        emptyImage.setVisibility(modelWalletArrayList.isEmpty() ? View.VISIBLE : View.GONE);

                    } else {
                        Toast.makeText(StatementActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<DataWalletHistory> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);

                // A network or parsing failure leaves the rows from the last successful load on
                // screen.
                Toast.makeText(StatementActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
