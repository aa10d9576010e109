/*
 * Switches one HistoryListFragment in fragment_container between bid history and win history. The
 * tab listener maps tab position to a history code, and showHistory replaces whatever fragment is
 * shown with a new one. Each switch therefore starts that list afresh rather than keeping its
 * earlier state.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.saras777s.R;
import com.valnemex.matkaapp.fragment.HistoryListFragment;
import com.valnemex.matkaapp.util.ThemeHelper;

/**
 * Main-market bid and win history: two tabs, each showing HistoryListFragment with its own date
 * range and paging.
 */
public class BidWinHistoryActivity extends AppCompatActivity {

    // HistoryListFragment asks for wins with 100 and for bids with any other code.
    private static final int BIDS = 200, WINS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_bid_win_history);
        ThemeHelper.applyThemeToViews(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TabLayout tabs = findViewById(R.id.tabs);
        // Bids is added first, so it is position 0. TabLayout selects the first tab added before
        // the listener exists, so that selection does not call showHistory; the first list comes
        // from the savedInstanceState check below.
        tabs.addTab(tabs.newTab().setText("Bids"));
        tabs.addTab(tabs.newTab().setText("Wins"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 means bids; any other position means wins.
                showHistory(tab.getPosition() == 0 ? BIDS : WINS);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // After a recreation the framework restores the fragment already shown.
        if (savedInstanceState == null) {
            showHistory(BIDS);
        }
    }

    private void showHistory(int historyType) {
        // replace removes the fragment already in the container, and commit runs the swap
        // asynchronously on the main thread.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, HistoryListFragment.newInstance(historyType))
                .commit();
    }
}
