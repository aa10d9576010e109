/*
 * Shows the market results the server returns for one chosen date. onCreate applies the theme,
 * binds the views, attaches an empty adapter, then loads results for today. The shared calendar
 * holds the selected date. The initial load, the date picker and swipe-to-refresh each format it
 * as yyyy-MM-dd and pass it to fetchData. fetchData shows the refresh spinner, runs the request
 * asynchronously, and then either replaces the adapter's rows or shows a toast. The date label
 * uses dd/MM/yyyy instead.
 */
package com.valnemex.matkaapp.activityclass;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.MarketResultAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketResultHistoryActivity extends AppCompatActivity {

    private TextView selectedDate, walletBalance;
    private RecyclerView recyclerView;
    private MarketResultAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the selected date and starts at the current moment. The picker changes it, and refresh
     * formats it again, so a refresh reloads the chosen date rather than today.
     */
    private final Calendar calendar = Calendar.getInstance();

    // Display format: dd/MM/yyyy
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    // Server format: yyyy-MM-dd
    private final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity theme is applied before the layout is inflated, and the view theming after
        // it, because that step needs the inflated views.
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_market_result_history);
        ThemeHelper.applyThemeToViews(this);

        // initViews must run first because it assigns recyclerView and swipeRefresh.
        // setupRecyclerView uses the first, and fetchData needs both the spinner and the adapter.
        initViews();
        setupRecyclerView();

        // Fetch initial data for current date
        fetchData(serverFormat.format(calendar.getTime()));
    }

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        selectedDate = findViewById(R.id.selectedDate);
        walletBalance = findViewById(R.id.walletBalance);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // The balance is shown as the stored text and is read only once, when the screen is
        // created.
        walletBalance.setText(SharPrefClass.getCustomerCoins(this));

        selectedDate.setText(displayFormat.format(calendar.getTime()));

        selectedDate.setOnClickListener(v -> showDatePicker());

        swipeRefresh.setOnRefreshListener(() -> {
            fetchData(serverFormat.format(calendar.getTime()));
        });
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MarketResultAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    private void showDatePicker() {
        // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged. It
        // opens on the current selection because the trailing arguments come from the same
        // calendar.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String displayDate = displayFormat.format(calendar.getTime());
            selectedDate.setText(displayDate);

            // Fetch data with server format
            fetchData(serverFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Expects the date as yyyy-MM-dd. The spinner turned on here is turned off in both callbacks,
     * so it never stays stuck.
     */
    private void fetchData(String date) {
        swipeRefresh.setRefreshing(true);
        String token = SharPrefClass.getLoginToken(this);

        Call<DataGameList> call = ApiClass.getClient().marketResultHistory(token, date);

        call.enqueue(new Callback<DataGameList>() {
            @Override
            public void onResponse(Call<DataGameList> call, Response<DataGameList> response) {
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    DataGameList result = response.body();
                    // The status is compared ignoring case. Any other status shows the server's
                    // message and leaves the previously shown rows in place.
                    if (result.getStatus().equalsIgnoreCase("success")) {
                        adapter.updateData(result.getData());
                    } else {
                        Toast.makeText(MarketResultHistoryActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached for a non-2xx reply or an empty body. Network or parse errors go to
                    // onFailure instead.
                    Toast.makeText(MarketResultHistoryActivity.this, "Failed to fetch data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataGameList> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(MarketResultHistoryActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
