/*
 * Checks that the mobile number and the MPIN are not empty, then sends them to the login endpoint.
 * On a success status it stores the returned token and five contact values in SharPrefClass, opens
 * DashboardActivity and finishes. The progress bar covers the call and is hidden in every callback
 * path that runs. Both callbacks return early if the activity is finishing, so a reply that
 * arrives after the user has left touches no views and starts no screen. Other screens, such as
 * the MPIN and history screens, read the token stored here for their calls.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.saras777s.R;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataLogIN;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with mobile number and MPIN. On success the token and the support contacts of the
 * reply are stored and the dashboard is opened; the dashboard loads everything else.
 */
public class SignInActivity extends AppCompatActivity {
    private EditText etMobile, etMpin;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_sign_in);
        ThemeHelper.applyThemeToViews(this);

        etMobile = findViewById(R.id.etMobile);
        etMpin = findViewById(R.id.etMpin);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btnLogin).setOnClickListener(v -> signIn());
    }

    // Both fields are checked before any call is made.
    private void signIn() {
        // The inputs are trimmed, so a field holding only spaces counts as empty and is rejected
        // below.
        String mobile = etMobile.getText().toString().trim();
        String mpin = etMpin.getText().toString().trim();
        // The mobile number is checked first, so when both fields are empty only the mobile toast
        // shows.
        if (mobile.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_enter_mobile_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mpin.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_enter_mpin), Toast.LENGTH_SHORT).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        ApiClass.getClient().login(mobile, mpin).enqueue(new Callback<DataLogIN>() {
            @Override
            public void onResponse(Call<DataLogIN> call, Response<DataLogIN> response) {
                if (isFinishing())
                    return;
                progressBar.setVisibility(View.GONE);
                DataLogIN dataLogIN = response.body();
                // A non-2xx status and an empty body give the same generic toast; the server's own
                // message is shown only for a parsed body.
                if (!response.isSuccessful() || dataLogIN == null) {
                    Toast.makeText(SignInActivity.this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                } else if (dataLogIN.getStatus().equalsIgnoreCase(getString(R.string.success))) {
                    DataLogIN.Data data = dataLogIN.getData();
                    // The token and contacts are stored before the dashboard starts, so they are
                    // in place for whatever it reads.
                    SharPrefClass.setLoginToken(SignInActivity.this, data.getToken());
                    // Each contact goes under its own SharPrefClass key, exactly as the server
                    // sent it.
                    SharPrefClass.setContact(SignInActivity.this, SharPrefClass.KEY_WHATSAPP_NUMBER, data.getWhatsapp_number());
                    SharPrefClass.setContact(SignInActivity.this, SharPrefClass.KEY_PHONE_NUMBER1, data.getPhone_number1());
                    SharPrefClass.setContact(SignInActivity.this, SharPrefClass.KEY_PHONE_NUMBER2, data.getPhone_number2());
                    SharPrefClass.setContact(SignInActivity.this, SharPrefClass.KEY_REACH_US_EMAIL, data.getReach_us_email());
                    SharPrefClass.setContact(SignInActivity.this, SharPrefClass.KEY_MARQUEE_TEXT, data.getMarquee_text());
                    startActivity(new Intent(SignInActivity.this, DashboardActivity.class));
                    // Finishing takes sign-in off the back stack, so Back from the dashboard does
                    // not return here.
                    finish();
                } else {
                    // A wrong mobile number or MPIN: the server says which.
                    Toast.makeText(SignInActivity.this, dataLogIN.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DataLogIN> call, Throwable t) {
                if (isFinishing())
                    return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SignInActivity.this, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
