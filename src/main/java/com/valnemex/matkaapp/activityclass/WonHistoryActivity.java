/*
 * Loads one of four history lists, chosen by the integer under R.string.history, from the Starline
 * or Desawar history endpoint and shows it in a RecyclerView with pull-to-refresh. The code
 * decides both the endpoint (300 and 400 go to Starline, anything else to Desawar) and whether
 * only wins are requested (300 and 600). onCreate attaches one adapter over one of two owned
 * lists. loadData runs at start and on every swipe, and each successful reply replaces that list's
 * contents through showRows.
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
import com.valnemex.matkaapp.adapterclass.DisaWonHistoryAdapter;
import com.valnemex.matkaapp.adapterclass.SLWonHistoryAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataDisawarWin;
import com.valnemex.matkaapp.responseclass.DataStarlineWin;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starline and Desawar histories, chosen by the R.string.history code: 400 Starline bids, 300
 * Starline results (winning bids), 500 Desawar bids, 600 Desawar wins.
 */
public class WonHistoryActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and read by every load; when the extra is missing it is 400, so a bare
     * launch shows Starline bids.
     */
    private int code;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShapeableImageView emptyImage;
    // The adapters keep these lists, so a reload clears and refills them.
    private final List<DataStarlineWin.Data> starlineList = new ArrayList<>();
    private final List<DataDisawarWin.Data> desawarList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_won_history);
        ThemeHelper.applyThemeToViews(this);

        code = getIntent().getIntExtra(getString(R.string.history), 400);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipe_ref_lyt);
        emptyImage = findViewById(R.id.emptyImage);

        // Any code other than 300, 400 and 600, including 500, gets the Desawar bid title.
        toolbar.setTitle(code == 300 ? "Starline Results" : code == 400 ? "Starline Bid History"
                : code == 600 ? "Desawar Win History" : "Desawar Bid History");
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only one of the two lists is ever attached, and since the code never changes, the other
        // stays empty for the screen's life.
        recyclerView.setAdapter(isStarline() ? new SLWonHistoryAdapter(this, starlineList)
                : new DisaWonHistoryAdapter(this, desawarList));

        // The first load and every swipe go through the same loadData, so both show the spinner
        // and every callback clears it.
        swipeRefreshLayout.setOnRefreshListener(this::loadData);
        loadData();
    }

    private boolean isStarline() {
        return code == 300 || code == 400;
    }

    private void loadData() {
        // The spinner is turned on here as well, because the first load is not started by a swipe
        // and would otherwise show none.
        swipeRefreshLayout.setRefreshing(true);
        String token = SharPrefClass.getLoginToken(this);
        // "1" asks for the winning bids only.
        String wins = code == 300 || code == 600 ? "1" : "";
        if (isStarline()) {
            ApiClass.getClient().starlineHistory(token, wins).enqueue(new Callback<DataStarlineWin>() {
                @Override
                public void onResponse(Call<DataStarlineWin> call, Response<DataStarlineWin> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A non-2xx reply or a missing body shows the generic toast and leaves the
                    // rows already on screen.
                    if (response.isSuccessful() && response.body() != null) {
                        DataStarlineWin data = response.body();
                        if (data.getStatus().equalsIgnoreCase("success")) {
                            showRows(starlineList, data.getData());
                        } else {
                            Toast.makeText(WonHistoryActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WonHistoryActivity.this, "Error fetching data", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<DataStarlineWin> call, Throwable t) {
                    onError(t);
                }
            });
        } else {
            ApiClass.getClient().desawarHistory(token, wins).enqueue(new Callback<DataDisawarWin>() {
                @Override
                public void onResponse(Call<DataDisawarWin> call, Response<DataDisawarWin> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        DataDisawarWin data = response.body();
                        if (data.getStatus().equalsIgnoreCase("success")) {
                            showRows(desawarList, data.getData());
                        } else {
                            Toast.makeText(WonHistoryActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WonHistoryActivity.this, "Error fetching data", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<DataDisawarWin> call, Throwable t) {
                    onError(t);
                }
            });
        }
    }

    /** The adapter holds the list itself, so the rows go into that same list. */
    private <T> void showRows(List<T> list, List<T> rows) {
        list.clear();
        // A null rows list clears the screen and shows the empty image, just as an empty list
        // does.
        if (rows != null) list.addAll(rows);
        // A full refresh is used because every row may have changed, and the adapter set in
        // onCreate is always the one over this list.
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyImage.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by both endpoints. Only network-level failures reach it, and it leaves the current
     * rows in place.
     */
    private void onError(Throwable t) {
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
