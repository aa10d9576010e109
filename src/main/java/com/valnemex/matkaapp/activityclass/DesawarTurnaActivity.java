/*
 * Menu for one Desawar game. onCreate colours the status bar, sets the market name as a scrolling
 * title, shows the wallet balance and prepares the connectivity receiver. Each public View handler
 * opens a board built by board(), so every board gets the same two forwarded extras. The three
 * digit boards all use DesawarBPActivity and differ only by the game_name code: 12, 13 or 14. The
 * receiver is registered on resume and removed on pause.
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

/**
 * Game menu for one Desawar game, the Desawar counterpart of TurnamentActivity. Each handler opens
 * a board, forwarding the game id (received under R.string.game, sent on as "games") and the
 * market name.
 */
public class DesawarTurnaActivity extends AppCompatActivity {

    /**
     * Carries only the "checkingInternet" action; it is used by onResume.
     */
    private IntentFilter mIntentFilter;
    private TextView toolbar_title;
    private TextView wallet_bal;
    private MaterialTextView mDataConText;
    private MaterialToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_desawar_turna);
        ThemeHelper.applyThemeToViews(this);

        Window window = getWindow();
        // getWindow can be null before the activity is attached, so the colour is set only when
        // there is a window.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        toolbar = findViewById(R.id.toolbar);
        wallet_bal = findViewById(R.id.wallet_bal);
        toolbar_title = findViewById(R.id.toolbar_title);
        mDataConText = findViewById(R.id.dataConText);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        String marketName = getIntent().getStringExtra("market_name");
        if (marketName != null) {
            toolbar_title.setText(marketName);
        }
        // Selection is what lets a marquee-ellipsized TextView scroll a long market name.
        toolbar_title.setSelected(true);
        // A null balance shows empty text.
        wallet_bal.setText(SharPrefClass.getCustomerCoins(this));

        // Gives Utility the connection-status view before the receiver is registered.
        new Utility(mDataConText);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("checkingInternet");
        startService(new Intent(this, YourService.class));
    }

    /** A fresh intent for each board, so no extra carries over from an earlier tap. */
    private Intent board(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // If the incoming intent lacks R.string.game, "games" is put as null and the board
        // receives a null game id.
        intent.putExtra("games", getIntent().getStringExtra(getString(R.string.game)));
        intent.putExtra("market_name", getIntent().getStringExtra("market_name"));
        return intent;
    }

    public void leftDigit(View view) {
        // The game_name code is the only thing that tells DesawarBPActivity which board to show.
        startActivity(board(DesawarBPActivity.class).putExtra(getString(R.string.game_name), 12));
    }

    public void rightDigit(View view) {
        startActivity(board(DesawarBPActivity.class).putExtra(getString(R.string.game_name), 13));
    }

    public void jodiDigit(View view) {
        startActivity(board(DesawarBPActivity.class).putExtra(getString(R.string.game_name), 14));
    }

    public void jodiBulk(View view) {
        // The bulk, group and digit-based boards get no game_name code, only the two forwarded
        // extras.
        startActivity(board(DesawarJodiBulkActivity.class));
    }

    public void groupJodi(View view) {
        startActivity(board(DesawarGroupJodiActivity.class));
    }

    public void digitBasedJodi(View view) {
        startActivity(board(DesawarDigitBasedJodiActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the receiver is active only while this screen
        // is in front.
        Utility.registerReceiver(this, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(Utility.myReceiver);
    }
}
