/*
 * Game picker for one market: it reads the game, market name and open flag from the launching
 * intent, shows the market title and the stored balance, and starts a play screen for each tapped
 * game type. Most PlayingActivity types go through one shared Intent that only changes the
 * game_name number, and sometimes isBulk. The other handlers build a fresh Intent to their own
 * activity and copy "games", "market_name" and "open" from the launching intent. While the screen
 * is in front, the connectivity receiver is registered on resume and unregistered on pause.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.saras777s.R;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

public class TurnamentActivity extends AppCompatActivity {

    /**
     * Targets PlayingActivity and is created in loadData, so no handler can use it before onCreate
     * has finished.
     */
    private Intent intent;
    private IntentFilter mIntentFilter;
    private TextView toolbar_title;
    private TextView wallet_bal;
    private MaterialTextView mDataConText;
    private MaterialToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_turnament);
        ThemeHelper.applyThemeToViews(this);

        // Set status bar color to dark header
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        // initViews must come first, since loadData writes into toolbar_title and wallet_bal.
        initViews();
        loadData();

        // Set after initViews, because toolbar is null until then.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadData(){

        // Read under the key held in the R.string.game resource, but forwarded under the literal
        // key "games".
        String games = getIntent().getStringExtra(getString(R.string.game));
        String marketName = getIntent().getStringExtra("market_name");
        if (marketName != null) {
            toolbar_title.setText(marketName);
        }
        // A marquee TextView only scrolls while it is selected, so a long market name can still be
        // read.
        toolbar_title.setSelected(true);

        // A missing extra gives false, which is forwarded as the market's open flag.
        Boolean open = getIntent().getBooleanExtra("open", false);
        // A single shared intent serves many handlers, so extras persist between taps. The half
        // sangam handlers send their own open flag on a copy, so it keeps the market's value.
        intent = new Intent(this,PlayingActivity.class);
        intent.putExtra("open",open);
        intent.putExtra("games",games);
        intent.putExtra("market_name", marketName);

        wallet_bal.setText(SharPrefClass.getCustomerCoins(this));

        new Utility(mDataConText);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");

        Intent service = new Intent(this, YourService.class);
        startService(service);
    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        wallet_bal = findViewById(R.id.wallet_bal);
        toolbar_title = findViewById(R.id.toolbar_title);
        mDataConText = findViewById(R.id.dataConText);
    }

    /**
     * Only game_name is set here. After jodiDigitBulk, the shared intent still carries isBulk true
     * when it is started from this handler.
     */
    public void singleDigit(View view) {

        intent.putExtra(getString(R.string.game_name),1);
        startActivity(intent);
    }

    /**
     * Uses its own Intent, so none of the shared intent's game_name or isBulk values reach
     * SingleDigitBulkActivity.
     */
    public void singleDigitBulk(View view) {
        Intent bulk = new Intent(this, SingleDigitBulkActivity.class);
        bulk.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        bulk.putExtra("market_name", getIntent().getStringExtra("market_name"));
        bulk.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(bulk);
    }

    /**
     * Jodi uses game_name 2; isBulk picks between the single and bulk entry on the same
     * PlayingActivity.
     */
    public void jodiDigit(View view) {
        intent.putExtra(getString(R.string.game_name),2);
        intent.putExtra("isBulk", false);
        startActivity(intent);
    }

    public void jodiDigitBulk(View view) {
        intent.putExtra(getString(R.string.game_name),2);
        intent.putExtra("isBulk", true);
        startActivity(intent);
    }

    public void singlePana(View view) {
        intent.putExtra(getString(R.string.game_name),3);
        startActivity(intent);
    }

    public void singlePanaBulk(View view) {
        Intent bulk = new Intent(this, BulkPanaActivity.class);
        bulk.putExtra("mode", 3); // 3 for Single Pana
        bulk.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        bulk.putExtra("market_name", getIntent().getStringExtra("market_name"));
        bulk.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(bulk);
    }

    public void doublePana(View view) {
        intent.putExtra(getString(R.string.game_name),4);
        // Writes the same market_name that loadData already put on the shared intent.
        intent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        startActivity(intent);
    }

    public void doublePanaBulk(View view) {
        Intent bulk = new Intent(this, BulkPanaActivity.class);
        bulk.putExtra("mode", 4); // 4 for Double Pana
        bulk.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        bulk.putExtra("market_name", getIntent().getStringExtra("market_name"));
        bulk.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(bulk);
    }

    public void triplePana(View view) {
        intent.putExtra(getString(R.string.game_name),5);
        startActivity(intent);
    }

    public void triplePanaBulk(View view) {
        // The bulk triple pana entry stays on PlayingActivity, with game_name 8, rather than a
        // separate bulk screen.
        intent.putExtra(getString(R.string.game_name),8);
        startActivity(intent);
    }

    public void halfSangamA(View view) {
        intent.putExtra(getString(R.string.game_name),6);
        // game_name 6 is still written into the shared intent itself; only the open flag goes on
        // the copy.
        startActivity(new Intent(intent).putExtra("open", true));
    }

    public void halfSangamB(View view) {
        intent.putExtra(getString(R.string.game_name),6);
        // Same game number as halfSangamA; PlayingActivity tells the two apart only by the open
        // flag on the copy, here false.
        startActivity(new Intent(intent).putExtra("open", false));
    }

    public void fullSangam(View view) {
        // Full sangam is game_name 7 and keeps the market's own open flag.
        intent.putExtra(getString(R.string.game_name),7);
        startActivity(intent);
    }

    /**
     * Uses the fresh-intent pattern, so the panel group screen gets the three launch extras and
     * nothing from the shared intent.
     */
    public void penalGroup(View view) {
        Intent panelIntent = new Intent(this, PanelGroupActivity.class);
        panelIntent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        panelIntent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        panelIntent.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(panelIntent);
    }

    public void spdptp(View view) {
        Intent spdpIntent = new Intent(this, SpDpTpActivity.class);
        spdpIntent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        spdpIntent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        spdpIntent.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(spdpIntent);
    }

    public void choicePana(View view) {
        Intent choicePanaIntent = new Intent(this, ChoicePanaActivity.class);
        choicePanaIntent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        choicePanaIntent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        choicePanaIntent.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(choicePanaIntent);
    }

    public void spMotor(View view) {
        Intent spMotorIntent = new Intent(this, SPMotorActivity.class);
        spMotorIntent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        spMotorIntent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        spMotorIntent.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(spMotorIntent);
    }

    public void dpMotor(View view) {
        Intent dpMotorIntent = new Intent(this, DPMotorActivity.class);
        dpMotorIntent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        dpMotorIntent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        dpMotorIntent.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(dpMotorIntent);
    }

    public void oddEven(View view) {
        // Sends game_name 1, the same number as singleDigit, so PlayingActivity gets identical
        // extras from both buttons.
        intent.putExtra(getString(R.string.game_name), 1);
        startActivity(intent);
    }

    public void twoDigitsPanel(View view) {
        Intent twoDigitsIntent = new Intent(this, TwoDigitsPanelActivity.class);
        twoDigitsIntent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        twoDigitsIntent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        twoDigitsIntent.putExtra("open", getIntent().getBooleanExtra("open", false));
        startActivity(twoDigitsIntent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers again when the screen comes back from stopped; onResume, which follows,
        // registers as well.
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume registers Utility's receiver with the filter built in loadData.
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so the receiver is only held while the screen
        // is in the foreground.
        unregisterReceiver(Utility.myReceiver);
    }
}
