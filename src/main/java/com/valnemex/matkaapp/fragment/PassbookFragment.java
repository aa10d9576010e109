/*
 * Shows the passbook as swipeable transaction pages in a ViewPager2, with tabs that a
 * TabLayoutMediator labels from TITLES. onCreateView binds the views and calls showPages once.
 * recall, reached through the static instance, calls it again to swap in a fresh adapter while
 * keeping the visible tab. instance is set when the view is created and cleared when it is
 * destroyed, so recall does nothing while no view exists.
 */
package com.valnemex.matkaapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.TransactionPagerAdapter;
import com.valnemex.matkaapp.util.ThemeHelper;

/**
 * Passbook: one tab per TransactionPagerAdapter page (All, Fund, Withdraw, Bids, Wins), opening on
 * the "tab_index" argument (0 when absent). instance lets the dashboard reload it after a status
 * check.
 */
public class PassbookFragment extends Fragment {

    // In TransactionPagerAdapter's page order.
    private static final String[] TITLES = {"All", "Fund", "Withdraw", "Bids", "Wins"};

    static PassbookFragment instance;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Held so the next showPages can detach it before a new mediator takes over the same
     * TabLayout.
     */
    private TabLayoutMediator mediator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passbook, container, false);
        instance = this;
        ThemeHelper.applyThemeToView(view, getContext());

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager2);
        // With no arguments, or no tab_index among them, the first page opens; tab_index 3, for
        // example, opens Bids.
        showPages(getArguments() != null ? getArguments().getInt("tab_index", 0) : 0);
        return view;
    }

    /**
     * A fresh adapter builds fresh pages, and a page loads its rows when its view is created.
     */
    private void showPages(int tab) {
        if (mediator != null) mediator.detach();
        viewPager.setAdapter(new TransactionPagerAdapter(this));
        mediator = new TabLayoutMediator(tabLayout, viewPager, (t, position) -> t.setText(TITLES[position]));
        mediator.attach();
        // false jumps straight to the tab without the scroll animation.
        viewPager.setCurrentItem(tab, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check keeps a newer passbook that has already registered from being cleared when an
        // older one's view is destroyed later.
        if (instance == this) instance = null;
    }

    /**
     * Reloads the passbook on the tab it shows. Skipped once the state is saved, when the pages
     * can no longer be replaced.
     */
    public static void recall() {
        PassbookFragment f = instance;
        if (f != null && !f.isStateSaved()) f.showPages(f.viewPager.getCurrentItem());
    }
}
