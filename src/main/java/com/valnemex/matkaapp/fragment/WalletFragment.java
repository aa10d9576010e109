/*
 * onCreateView inflates and themes the wallet layout, looks up each button in initViews, and then
 * wires each one to start an activity. The two history buttons open the statement screen with an
 * int "type" extra of 0 or 1. Each view creation also stores the fragment in a static field.
 */
package com.valnemex.matkaapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.AddUpiActivity;
import com.valnemex.matkaapp.activityclass.BActivity;
import com.valnemex.matkaapp.activityclass.StatementActivity;
import com.valnemex.matkaapp.activityclass.TakeOutActivity;
import com.valnemex.matkaapp.responseclass.DataWalletHistory;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.List;

/**
 * Wallet menu whose buttons open the deposit, withdrawal, bank and statement screens. It loads no
 * data itself.
 */
public class WalletFragment extends Fragment  {

    View addCoins, bankBtn;
    View withDBtn, depositHistoryBtn, withdrawHistoryBtn, bankHistoryBtn;
    Context context;
    /**
     * Overwritten on every onCreateView, so it refers to the most recently created view's
     * fragment.
     */
    static WalletFragment instance;
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        // The context is taken from the inflated view and is the one every Intent below is built
        // with.
        context = view.getContext();
        instance = this;
        ThemeHelper.applyThemeToView(view, getContext());

        initViews(view);
        // Must run after initViews, because every listener is set on a view found there. A
        // missing id would make this throw.
        clickListeners(context);

        return view;
    }

    private void clickListeners(Context context) {
        addCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, AddUpiActivity.class));
            }
        });
        withDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, TakeOutActivity.class));
            }
        });
        bankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BActivity.class));
            }
        });
        depositHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StatementActivity.class);
                intent.putExtra("type", 0); // Deposit history
                startActivity(intent);
            }
        });
        withdrawHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StatementActivity.class);
                intent.putExtra("type", 1); // Withdrawal history
                startActivity(intent);
            }
        });
        // The bank history button opens the same screen as the bank button, with no extra.
        bankHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BActivity.class));
            }
        });

        // There is nothing to reload here, so the refresh stops the spinner at once instead of
        // leaving it spinning.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_ref_lyt);
        addCoins = view.findViewById(R.id.addCoins);
        withDBtn = view.findViewById(R.id.withDBtn);
        bankBtn = view.findViewById(R.id.bankBtn);
        depositHistoryBtn = view.findViewById(R.id.depositHistoryBtn);
        withdrawHistoryBtn = view.findViewById(R.id.withdrawHistoryBtn);
        bankHistoryBtn = view.findViewById(R.id.bankHistoryBtn);
    }

    public static void recall() {
    }

    public static void updateData(List<DataWalletHistory.Data.Statement> statements) {
    }
}
