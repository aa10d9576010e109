/*
 * Builds a menu of history cards, each of which opens a history screen when tapped. onCreateView
 * inflates the layout, keeps the view's context for the listeners, applies the theme and then
 * wires the cards. Four of the six cards open the same WonHistoryActivity and differ only in the
 * integer extra they pass.
 */
package com.valnemex.matkaapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.BidWinHistoryActivity;
import com.valnemex.matkaapp.activityclass.MarketResultHistoryActivity;
import com.valnemex.matkaapp.activityclass.WonHistoryActivity;
import com.valnemex.matkaapp.util.ThemeHelper;

public class HistoryFragment extends Fragment {
    /**
     * Set from the inflated view in onCreateView, before any click listener can run, and used as
     * the Intent origin in every listener.
     */
    private Context context;
/**
 * Fragments need a public no-argument constructor so the framework can re-create them, for example
 * after a configuration change.
 */
public HistoryFragment(){}
@Nullable
@Override
public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_history,container,false);
    context=view.getContext();
    ThemeHelper.applyThemeToView(view,getContext());
    clickListeners(view);
    return view;
}

/**
 * Each card launches its screen through the fragment's startActivity. For the four
 * WonHistoryActivity cards, the value stored under the R.string.history key (400, 300, 500 or 600)
 * is all that tells them apart here.
 */
private void clickListeners(View view) {
    view.findViewById(R.id.cardBidWinHistory).setOnClickListener(v -> {
        Intent intent=new Intent(context, BidWinHistoryActivity.class);
        startActivity(intent);
    });
    view.findViewById(R.id.cardGameResults).setOnClickListener(v -> {
        Intent intent=new Intent(context, MarketResultHistoryActivity.class);
        startActivity(intent);
    });
    view.findViewById(R.id.cardStarlineBid).setOnClickListener(v -> {
                Intent intent=new Intent(context,WonHistoryActivity.class);
                intent.putExtra(getString(R.string.history),400);
                startActivity(intent);
    });
    view.findViewById(R.id.cardStarlineResult).setOnClickListener(v -> {
        Intent intent=new Intent(context,WonHistoryActivity.class);
        intent.putExtra(getString(R.string.history),300);
        startActivity(intent);
    });
    view.findViewById(R.id.cardJackpotBid).setOnClickListener(v -> {
        Intent intent=new Intent(context,WonHistoryActivity.class);
        intent.putExtra(getString(R.string.history),500);
        startActivity(intent);
    });
    view.findViewById(R.id.cardJackpotResult).setOnClickListener(v -> {
        Intent intent=new Intent(context,WonHistoryActivity.class);
        intent.putExtra(getString(R.string.history),600);
        startActivity(intent);
    });
}
}
