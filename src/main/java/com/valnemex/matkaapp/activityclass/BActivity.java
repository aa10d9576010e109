/*
 * Edits the payout bank details. The five fields start from the values SharPrefClass holds, and
 * saveBank sends them with the login token through updateBank. Only a reply whose status matches
 * R.string.success writes them back locally and closes the screen; any other parsed reply leaves
 * the stored values untouched and just shows the server's message. The connectivity receiver
 * follows the same onResume/onPause pairing as the other screens, and the payout numbers button
 * opens UPIDActivity.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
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

/**
 * Bank details screen. It shows the details user_info stored, sends edits to the server and, once
 * the server accepts them, stores them so the withdrawal screen shows them on its next resume. It
 * also leads to the payout numbers screen.
 */
public class BActivity extends AppCompatActivity {

    private IntentFilter mIntentFilter;
    /**
     * Holder name, account number, IFSC, bank name and branch. They are read once per save, so the
     * strings sent and the strings later stored are the same.
     */
    private TextInputEditText etHolder, etAccNo, etIfsc, etBankName, etBranch;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_b);
        ThemeHelper.applyThemeToViews(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        progressBar = findViewById(R.id.progressBar);
        etHolder = findViewById(R.id.et_holder_name);
        etAccNo = findViewById(R.id.et_account_no);
        etIfsc = findViewById(R.id.et_ifsc);
        etBankName = findViewById(R.id.et_bank_name);
        etBranch = findViewById(R.id.et_branch);
        // Gives Utility the connection-status view before onResume registers Utility's receiver.
        new Utility(findViewById(R.id.dataConText));

        // Built here, before onResume registers the receiver with it.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");
        startService(new Intent(this, YourService.class));

        // Filled only in onCreate; coming back from UPIDActivity does not reload them.
        etHolder.setText(SharPrefClass.getBankInformation(this, SharPrefClass.KEY_ACCOUNT_HOLDER_NAME));
        etAccNo.setText(SharPrefClass.getBankInformation(this, SharPrefClass.KEY_BANK_ACCOUNT_NO));
        etIfsc.setText(SharPrefClass.getBankInformation(this, SharPrefClass.KEY_IFSC_CODE));
        etBankName.setText(SharPrefClass.getBankInformation(this, SharPrefClass.KEY_BANK_NAME));
        etBranch.setText(SharPrefClass.getBankInformation(this, SharPrefClass.KEY_BRANCH_ADDRESS));

        findViewById(R.id.btn_save_bank).setOnClickListener(this::saveBank);
        findViewById(R.id.btn_payout_numbers).setOnClickListener(v -> startActivity(new Intent(this, UPIDActivity.class)));
    }

    /**
     * Nothing is sent while offline. The fields are neither trimmed nor checked, so empty strings
     * are sent as they are.
     */
    private void saveBank(View view) {
        if (!YourService.isOnline(this)) {
            Toast.makeText(this, getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        String holder = etHolder.getText().toString();
        String accNo = etAccNo.getText().toString();
        String ifsc = etIfsc.getText().toString();
        String bankName = etBankName.getText().toString();
        String branch = etBranch.getText().toString();
        // Stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Retrofit on Android delivers these callbacks on the main thread, so they touch views
        // directly. The local variables are captured so the success branch stores exactly what was
        // sent.
        ApiClass.getClient().updateBank(SharPrefClass.getLoginToken(this), holder, accNo, ifsc, bankName, branch)
                .enqueue(new Callback<DataMain>() {
                    @Override
                    public void onResponse(@NonNull Call<DataMain> call, @NonNull Response<DataMain> response) {
                        progressBar.setVisibility(View.GONE);
                        DataMain dataMain = response.body();
                        // An HTTP error or an empty body gets the generic toast, and the method
                        // returns before getMessage could be called on a null body.
                        if (!response.isSuccessful() || dataMain == null) {
                            Toast.makeText(BActivity.this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Stored only once the server has them, so both sides agree.
                        if (dataMain.getStatus() != null && dataMain.getStatus().equalsIgnoreCase(getString(R.string.success))) {
                            SharPrefClass.setBankInformation(BActivity.this, SharPrefClass.KEY_ACCOUNT_HOLDER_NAME, holder);
                            SharPrefClass.setBankInformation(BActivity.this, SharPrefClass.KEY_BANK_ACCOUNT_NO, accNo);
                            SharPrefClass.setBankInformation(BActivity.this, SharPrefClass.KEY_IFSC_CODE, ifsc);
                            SharPrefClass.setBankInformation(BActivity.this, SharPrefClass.KEY_BANK_NAME, bankName);
                            SharPrefClass.setBankInformation(BActivity.this, SharPrefClass.KEY_BRANCH_ADDRESS, branch);
                            // finish only schedules the close, so the toast that follows is still
                            // shown.
                            finish();
                        }
                        // Shown after success and rejection alike; for a rejected update the
                        // server's message is the only feedback.
                        Toast.makeText(BActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(@NonNull Call<DataMain> call, @NonNull Throwable t) {
                        // On a network or conversion failure nothing is stored and the fields keep
                        // the user's edits.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(BActivity.this, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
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
        // Balances the registration made in onResume.
        unregisterReceiver(Utility.myReceiver);
    }
}
