/*
 * Shows the four game buttons of one Starline draw and opens PlayingActivity with the draw's game
 * extra, its name and the tapped button's game code. The toolbar shows the name passed under
 * "market_name", and the wallet balance is read from SharPrefClass once, at creation. onCreate
 * builds the "checkingInternet" filter that onResume registers through Utility, and onPause
 * unregisters the receiver, so registration is tied to each time the screen is in front. onCreate
 * must run before onResume for the filter to exist.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.saras777s.R;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

/**
 * Game menu for one Starline draw, whose name is its draw time. Each button opens the draw's
 * board in PlayingActivity: codes 12 Single Digit, 9 Single Pana, 10 Double Pana and 11 Triple
 * Pana, the order of the Starline rates.
 */
public class SLTurnamentActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and reused by every onResume registration.
     */
    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_s_l_turnament);
        ThemeHelper.applyThemeToViews(this);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        TextView title = findViewById(R.id.toolbar_title);
        String marketName = getIntent().getStringExtra("market_name");
        if (marketName != null) {
            title.setText(marketName);
        }
        // A TextView must be selected for marquee scrolling, so a long draw name can scroll if the
        // layout sets that ellipsize mode.
        title.setSelected(true);
        ((TextView) findViewById(R.id.wallet_bal)).setText(SharPrefClass.getCustomerCoins(this));

        // The two arrays are parallel, so buttons[i] sends codes[i]; for example the second
        // button, slSinglePana, sends 9.
        int[] buttons = {R.id.slSingleDigit, R.id.slSinglePana, R.id.slDoublePana, R.id.slTriplePana};
        int[] codes = {12, 9, 10, 11};
        for (int i = 0; i < buttons.length; i++) {
            // The loop index cannot be captured by the lambda, so each button copies its own code
            // into a final local.
            final int code = codes[i];
            findViewById(buttons[i]).setOnClickListener(v -> {
                // Read under the resource-string key, forwarded under "games" as the boards read it.
                Intent intent = new Intent(this, PlayingActivity.class);
                intent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
                intent.putExtra("market_name", marketName);
                // Unlike the game extra, the code keeps the resource-string key it is sent under.
                intent.putExtra(getString(R.string.game_name), code);
                startActivity(intent);
            });
        }

        new Utility(findViewById(R.id.dataConText));
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");
        startService(new Intent(this, YourService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is dropped each time the
        // screen leaves the foreground.
        unregisterReceiver(Utility.myReceiver);
    }
}
