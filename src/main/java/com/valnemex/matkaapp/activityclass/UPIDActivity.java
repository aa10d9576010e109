/*
 * Lets the user save up to three payment numbers, shown prefilled from saved preferences. sUp
 * starts a chain that runs strictly in sequence: updatePaytm, then updatePhonePe, then
 * updateGooglePay, then finishUpdate. Each step starts from the previous step's callback or skip
 * path, so at most one request is in flight. A number is saved locally only after the server
 * answers success. mUpdateFailed, reset in sUp, collects any failure for finishUpdate. The screen
 * also starts YourService and registers a receiver for the "checkingInternet" action on resume,
 * removing it on pause.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.saras777s.R;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UPIDActivity extends AppCompatActivity {

    /**
     * Holds the "checkingInternet" action; built in loadData and used for registration in
     * onRestart and onResume.
     */
    private IntentFilter mIntentFilter;
    private TextInputEditText etPaytm, etPhonePe, etGooglePay;
    private MaterialToolbar toolbar;
    private ProgressBar progressBar;
    // Set when a non-empty number of a save is not stored, so finishUpdate doesn't report success.
    private boolean mUpdateFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_u_p_i_d);
        ThemeHelper.applyThemeToViews(this);
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        initViews();
        loadData();
        setupToolbar();
    }

    private void loadData() {
        // Must exist before onResume registers the receiver with it, which holds because onCreate
        // calls loadData.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");

        Intent i = new Intent(this, YourService.class);
        startService(i);

        etPaytm.setText(SharPrefClass.getPreference(this, SharPrefClass.KEY_PAYTM_NUMBER));
        etPhonePe.setText(SharPrefClass.getPreference(this, SharPrefClass.KEY_PHONEPE_NUMBER));
        etGooglePay.setText(SharPrefClass.getPreference(this, SharPrefClass.KEY_GPAY_NUMBER));
    }

    private void initViews() {
        etPaytm = findViewById(R.id.et_paytm_number);
        etPhonePe = findViewById(R.id.et_phonepe_number);
        etGooglePay = findViewById(R.id.et_googlepay_number);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);

        MaterialTextView dataConText = findViewById(R.id.dataConText);
        new Utility(dataConText);
    }

    /**
     * Hides the keyboard, then requires at least one non-empty field. With a connection it shows
     * the progress bar, clears mUpdateFailed left over from an earlier save and starts the chain
     * at updatePaytm.
     */
    public void sUp(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String paytm = etPaytm.getText().toString();
        String phonepe = etPhonePe.getText().toString();
        String googlepay = etGooglePay.getText().toString();

        if (TextUtils.isEmpty(paytm) && TextUtils.isEmpty(phonepe) && TextUtils.isEmpty(googlepay)) {
            // 2000 is the Snackbar duration in milliseconds.
            Snackbar.make(view, "Please enter at least one number", 2000).show();
            return;
        }

        if (YourService.isOnline(UPIDActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            mUpdateFailed = false;
            updatePaytm();
        } else {
            Toast.makeText(this, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void updatePaytm() {
        String val = etPaytm.getText().toString();
        // Only a 10-character value is sent. Any other non-empty value is skipped and counts as
        // not stored.
        if (!TextUtils.isEmpty(val) && val.length() == 10) {
            // A success status also writes the number to preferences, so the screen reopens
            // prefilled with it. Any other reply, or a network failure, marks the save failed, and
            // either way the chain moves on to updatePhonePe.
            ApiClass.getClient().updatePaytm(SharPrefClass.getLoginToken(this), val).enqueue(new Callback<DataMain>() {
                @Override
                public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                        SharPrefClass.setPreference(UPIDActivity.this, SharPrefClass.KEY_PAYTM_NUMBER, val);
                    } else {
                        mUpdateFailed = true;
                    }
                    updatePhonePe();
                }

                @Override
                public void onFailure(Call<DataMain> call, Throwable t) {
                    mUpdateFailed = true;
                    updatePhonePe();
                }
            });
        } else {
            // A value such as "98765", with 5 characters, is never sent and marks the save failed.
            // An empty field means the number was left out, which is not a failure.
            if (!TextUtils.isEmpty(val)) mUpdateFailed = true;
            updatePhonePe();
        }
    }

    private void updatePhonePe() {
        String val = etPhonePe.getText().toString();
        // Same rule as updatePaytm: only 10-character values are sent, and only a success reply
        // writes the preference.
        if (!TextUtils.isEmpty(val) && val.length() == 10) {
            ApiClass.getClient().updatePhonePe(SharPrefClass.getLoginToken(this), val).enqueue(new Callback<DataMain>() {
                @Override
                public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                        SharPrefClass.setPreference(UPIDActivity.this, SharPrefClass.KEY_PHONEPE_NUMBER, val);
                    } else {
                        mUpdateFailed = true;
                    }
                    updateGooglePay();
                }

                @Override
                public void onFailure(Call<DataMain> call, Throwable t) {
                    mUpdateFailed = true;
                    updateGooglePay();
                }
            });
        } else {
            if (!TextUtils.isEmpty(val)) mUpdateFailed = true;
            updateGooglePay();
        }
    }

    private void updateGooglePay() {
        String val = etGooglePay.getText().toString();
        // Last request in the chain; both callbacks and the skip path end at finishUpdate.
        if (!TextUtils.isEmpty(val) && val.length() == 10) {
            ApiClass.getClient().updateGpay(SharPrefClass.getLoginToken(this), val).enqueue(new Callback<DataMain>() {
                @Override
                public void onResponse(Call<DataMain> call, Response<DataMain> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().getStatus().equalsIgnoreCase("success")) {
                        SharPrefClass.setPreference(UPIDActivity.this, SharPrefClass.KEY_GPAY_NUMBER, val);
                    } else {
                        mUpdateFailed = true;
                    }
                    finishUpdate();
                }

                @Override
                public void onFailure(Call<DataMain> call, Throwable t) {
                    mUpdateFailed = true;
                    finishUpdate();
                }
            });
        } else {
            if (!TextUtils.isEmpty(val)) mUpdateFailed = true;
            finishUpdate();
        }
    }

    /**
     * Every path through the chain ends here. This is the only place the progress bar shown in sUp
     * is hidden. Success is reported only when every number entered was stored; otherwise the
     * screen stays open so the numbers can be corrected and saved again.
     */
    private void finishUpdate() {
        progressBar.setVisibility(View.GONE);
        if (mUpdateFailed) {
            Toast.makeText(this, "Details could not be updated", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "Details Updated Successfully", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers the receiver while the screen is in the foreground; onPause removes it.
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, using the receiver that Utility holds.
        unregisterReceiver(Utility.myReceiver);
    }
}
