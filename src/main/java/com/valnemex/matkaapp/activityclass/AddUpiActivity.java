package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.saras777s.R;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

/**
 * Deposit screen. The amount is checked against the stored deposit limits, then handed to a UPI
 * payment app as a payment to the operator's UPI id and name that the status call stored. The
 * payment itself happens in that app.
 */
public class AddUpiActivity extends AppCompatActivity {

    /**
     * Holds only the "checkingInternet" action and is handed to Utility.registerReceiver on every
     * resume.
     */
    private IntentFilter mIntentFilter;
    private EditText inputAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_add_upi);
        ThemeHelper.applyThemeToViews(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        inputAmount = findViewById(R.id.inputAmount);
        // Hands Utility the dataConText view; the receiver registered later is Utility's static
        // myReceiver.
        new Utility(findViewById(R.id.dataConText));

        // Built here, before onResume registers the receiver with it.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");
        // Runs on every create; Android delivers a repeat start to a service that is already
        // running instead of creating a second one.
        startService(new Intent(this, YourService.class));

        // The stored balance is shown as text, unchanged; only a null becomes 0.00.
        String bal = SharPrefClass.getCustomerCoins(this);
        ((TextView) findViewById(R.id.wallet_bal)).setText(bal != null ? bal : "0.00");
        ((TextView) findViewById(R.id.tv_payee)).setText(SharPrefClass.getAddAmountUPI(this, SharPrefClass.KEY_DEPOSIT_UPI_NAME));

        findViewById(R.id.btn_add_fund).setOnClickListener(this::addFund);
    }

    /**
     * The checks run in order: empty text, text that is not a whole number, then min, then max.
     * Each failure shows a two-second Snackbar and stops, so a decimal such as 100.5 gets the
     * enter-points message.
     */
    private void addFund(View view) {
        String amount = inputAmount.getText().toString();
        if (amount.isEmpty()) {
            Snackbar.make(view, getString(R.string.enter_points), 2000).show();
            return;
        }
        int points;
        try {
            // A leading sign parses, so "-50" becomes -50, which the default minimum of 0 then
            // rejects.
            points = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            Snackbar.make(view, getString(R.string.enter_points), 2000).show();
            return;
        }
        String minStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MIN_DEPOSIT);
        String maxStr = SharPrefClass.getLimit(this, SharPrefClass.KEY_MAX_DEPOSIT);
        // As on the withdrawal screen, a missing limit never blocks.
        int min = (minStr != null && !minStr.isEmpty()) ? Integer.parseInt(minStr) : 0;
        // With stored limits "100" and "5000", 50 gets the minimum message and 6000 the maximum
        // message. 100 and 5000 both pass because both bounds are inclusive.
        int max = (maxStr != null && !maxStr.isEmpty()) ? Integer.parseInt(maxStr) : Integer.MAX_VALUE;

        if (points < min) {
            Snackbar.make(view, getString(R.string.minimum_points_must_be_greater_then_) + " " + min, 2000).show();
        } else if (points > max) {
            Snackbar.make(view, getString(R.string.maximum_points_must_be_less_then_) + " " + max, 2000).show();
        } else {
            // The amount goes out as the typed string, so "0100" is sent as 0100.
            // appendQueryParameter percent-encodes the stored id and name.
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", SharPrefClass.getAddAmountUPI(this, SharPrefClass.KEY_DEPOSIT_UPI_ID))
                    .appendQueryParameter("pn", SharPrefClass.getAddAmountUPI(this, SharPrefClass.KEY_DEPOSIT_UPI_NAME))
                    .appendQueryParameter("am", amount)
                    .appendQueryParameter("cu", "INR")
                    .build();
            // The chooser lists the UPI apps installed and says so when there is none.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "Pay with"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each visible period has exactly one
        // registration of the shared static receiver.
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
        // with this context, so this depends on the registration made in onResume.
        unregisterReceiver(Utility.myReceiver);
    }
}
