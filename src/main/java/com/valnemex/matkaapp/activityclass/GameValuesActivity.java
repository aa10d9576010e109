/*
 * Fetches the main-market game rates once, from onCreate, and appends one TextView per rate to
 * ratesList. The reply is sorted in order into four cases: no body; code 505, which clears the
 * session and goes to sign-in; success status with data, which draws the rows; and anything else,
 * which toasts the server's message. There is no retry, so after a failure the list stays empty
 * until the screen is opened again.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.saras777s.R;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataGameRates;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main-market game rates, one row per game type: "name  cost - earning". The drawer's notice board
 * and game rates items both open it with the same extra, so both show these rates.
 */
public class GameValuesActivity extends AppCompatActivity {

    /**
     * Rows are only ever appended, so one fetch per activity instance keeps each rate listed once.
     */
    private LinearLayout ratesList;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_game_values);
        ThemeHelper.applyThemeToViews(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ratesList = findViewById(R.id.ratesList);
        progressBar = findViewById(R.id.progressBar);
        getGameRates();
    }

    private void getGameRates() {
        progressBar.setVisibility(View.VISIBLE);
        // Uses the stored login token. Retrofit on Android runs the callbacks on the main thread,
        // so they add views directly.
        ApiClass.getClient().gameRates(SharPrefClass.getLoginToken(this)).enqueue(new Callback<DataGameRates>() {
            @Override
            public void onResponse(@NonNull Call<DataGameRates> call, @NonNull Response<DataGameRates> response) {
                progressBar.setVisibility(View.GONE);
                DataGameRates rates = response.body();
                // Retrofit leaves body() null for a non-2xx reply, so HTTP errors land here too.
                if (rates == null) {
                    Toast.makeText(GameValuesActivity.this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                } else if ("505".equalsIgnoreCase(rates.getCode())) {
                    // The session is cleared and this screen is finished after starting sign-in,
                    // so Back does not return to the rates.
                    SharPrefClass.clearSession(GameValuesActivity.this);
                    Toast.makeText(GameValuesActivity.this, rates.getMessage(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(GameValuesActivity.this, SignInActivity.class));
                    finish();
                } else if (getString(R.string.success).equalsIgnoreCase(rates.getStatus()) && rates.getData() != null) {
                    for (DataGameRates.Data rate : rates.getData()) {
                        TextView row = new TextView(GameValuesActivity.this);
                        // setPadding takes pixels, so this is 16 px above and below each row
                        // regardless of screen density.
                        row.setPadding(0, 16, 0, 16);
                        // A rate with name N, cost 10 and earning 90 is shown as "N  10 - 90".
                        row.setText(rate.getName() + "  " + rate.getCost_amount() + " - " + rate.getEarning_amount());
                        ratesList.addView(row);
                    }
                } else {
                    Toast.makeText(GameValuesActivity.this, rates.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataGameRates> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A failed call leaves only the hidden progress bar and this toast; nothing is
                // retried.
                Toast.makeText(GameValuesActivity.this, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
