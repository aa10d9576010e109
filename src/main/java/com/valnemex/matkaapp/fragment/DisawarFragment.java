/*
 * Shows the Desawar games screen: history and chart buttons, three rate labels and a list of
 * games, refreshed from the desawarList API call. Each reply fills three static fields (chart URL,
 * rates and games), which updateRatesUI and setupRecycler then render; updateData lets other code
 * fill the same fields and redraw. The static instance points at the fragment with a live view, so
 * recall and updateData can reach it, and onDestroyView clears it along with the adapter. A reply
 * code of 505 clears the stored session and sends the user to SignInActivity.
 */
package com.valnemex.matkaapp.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DesawarTurnaActivity;
import com.valnemex.matkaapp.activityclass.SignInActivity;
import com.valnemex.matkaapp.activityclass.TableActivity;
import com.valnemex.matkaapp.activityclass.WonHistoryActivity;
import com.valnemex.matkaapp.adapterclass.GaliDesawarListAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataDesawarList;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DisawarFragment extends Fragment {

    RecyclerView recSL;
    /**
     * Chart URL used by the chart button and passed to the adapter; it stays empty until a fetch
     * or updateData sets it.
     */
    public static String stringURL ="";
    TextView leftDV, rightDV, jodiDV;
    View bHisBtn, wHisBtn, chartTableBtn;

    GaliDesawarListAdapter galiDesawarListAdapter;
    Context context;
    /**
     * Static, so the last fetched games and rates survive a rebuilt view and onCreateView can show
     * them before the new fetch returns.
     */
    public static List<DataDesawarList.Data.GaliDesawarGame> galiDesawarGameList = new ArrayList<>();
    public static List<DataDesawarList.Data.GalidesawarRates> galidesawarRates = new ArrayList<>();

    Vibrator mVibe;
    SwipeRefreshLayout refreshLayout;
    /**
     * Points at the fragment whose view is live, so the static recall and updateData can reach it.
     */
    static DisawarFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.fragment_disawar, container, false);
        // Kept in a field because the click handlers and the async callbacks use it after this
        // method returns; initViews also needs it to get the vibrator.
        context = view.getContext();
        instance = DisawarFragment.this;

        // Apply the global theme to this fragment's views
        ThemeHelper.applyThemeToView(view, getContext());

        // Binding must come first because setupRecycler needs recSL. Cached rates are shown
        // immediately, then a fresh fetch follows.
        initViews(view);
        setupRecycler(context);
        clickListeners(context);
        updateRatesUI();
        getDesawarGameList();
        return view;
    }

    private void initViews(View view) {
        recSL = view.findViewById(R.id.recy_s_l);

        leftDV = view.findViewById(R.id.left_d_v);
        rightDV = view.findViewById(R.id.right_d_v);
        jodiDV = view.findViewById(R.id.jodi_d_v);

        mVibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        bHisBtn = view.findViewById(R.id.bHisBtn);
        wHisBtn = view.findViewById(R.id.wHisBtn);
        chartTableBtn = view.findViewById(R.id.chartTableBtn);

        refreshLayout = view.findViewById(R.id.swipe_ref_lyt);
    }

    private void clickListeners(Context context) {
        bHisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bidHistory = new Intent(v.getContext(), WonHistoryActivity.class);
                // Both history buttons open WonHistoryActivity under the same history key, and
                // only this value, 500 here and 600 below, tells the two apart.
                bidHistory.putExtra(getString(R.string.history), 500);
                v.getContext().startActivity(bidHistory);
            }
        });
        wHisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent winHistory = new Intent(v.getContext(), WonHistoryActivity.class);
                winHistory.putExtra(getString(R.string.history), 600);
                v.getContext().startActivity(winHistory);
            }
        });
        chartTableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), TableActivity.class);
                // Passes the chart URL held at tap time, so a later fetch changes what this button
                // opens.
                intent.putExtra(getString(R.string.chart), stringURL);
                v.getContext().startActivity(intent);
            }
        });
        // Pull-to-refresh reruns the fetch, and the reply handling stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDesawarGameList();
            }
        });
    }

    /**
     * Public so updateData can redraw. The first call for a view builds the adapter over the
     * current static list and chart URL, and later calls pass both to updateList.
     */
    public void setupRecycler(Context context) {
        if(galiDesawarListAdapter == null){
            galiDesawarListAdapter = new GaliDesawarListAdapter(context, galiDesawarGameList, stringURL, new GaliDesawarListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DataDesawarList.Data.GaliDesawarGame galiDesawarGame, View itemView) {
                    // A game not open for play shakes its row, which swings up to 25 pixels each
                    // way and settles to zero over 700 ms, and vibrates for half a second instead
                    // of opening.
                    if (!galiDesawarGame.isPlay()) {
                        ObjectAnimator shake = ObjectAnimator.ofFloat(itemView, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(700);
                        shake.start();
                        mVibe.vibrate(500);
                    } else {
                        // Uses the context given when the adapter was created.
                        Intent intent = new Intent(context, DesawarTurnaActivity.class);
                        intent.putExtra(context.getString(R.string.game), galiDesawarGame.getId());
                        intent.putExtra("market_name", galiDesawarGame.getName());
                        context.startActivity(intent);
                    }
                }
            });
            recSL.setLayoutManager(new LinearLayoutManager(context));
            recSL.setAdapter(galiDesawarListAdapter);
        } else {
            galiDesawarListAdapter.updateList(galiDesawarGameList, stringURL);
        }
    }

    private void updateRatesUI() {
        // Rates map by position: 0 to leftDV, 1 to rightDV and 2 to jodiDV. Extra entries are ignored,
        // and missing ones leave their text unchanged. Each value reads "cost-earning", so cost 10
        // and earning 95 show "10-95".
        if(galidesawarRates == null || galidesawarRates.isEmpty()) return;

        for(int i=0;i<galidesawarRates.size();i++) {
            String value = galidesawarRates.get(i).getCost_amount()+"-"+galidesawarRates.get(i).getEarning_amount();
            if(i==0) leftDV.setText(value);
            if(i==1) rightDV.setText(value);
            if(i==2) jodiDV.setText(value);
        }
    }

    private void getDesawarGameList() {
        // Signed out (the launcher is on its way to sign-in): no call, or its 505 would open
        // sign-in a second time.
        if (SharPrefClass.getLoginToken(context) == null) return;

        // The spinner starts before the request, and the token is read again for the call itself.
        refreshLayout.setRefreshing(true);
        Call<DataDesawarList> call = ApiClass.getClient().desawarList(SharPrefClass.getLoginToken(context), "");
        call.enqueue(new Callback<DataDesawarList>() {
            @Override
            public void onResponse(Call<DataDesawarList> call, Response<DataDesawarList> response) {
                // The reply may arrive after the fragment is detached, when getString and
                // getActivity() would fail.
                if (!isAdded()) return;

                if(response.isSuccessful()){

                    DataDesawarList dataDesawarList = response.body();

                    if(dataDesawarList != null){

                        // Code 505 ends the session: the stored session is cleared, the server's
                        // message is shown and sign-in replaces the current activity; this branch
                        // returns before the spinner is stopped.
                        if(dataDesawarList.getCode() != null && dataDesawarList.getCode().equalsIgnoreCase("505")){
                            SharPrefClass.clearSession(context);
                            Toast.makeText(context, dataDesawarList.getMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, SignInActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }else if(dataDesawarList.getStatus().equalsIgnoreCase("success")){

                            DataDesawarList.Data data = dataDesawarList.getData();

                            // All three statics are replaced before rendering, so the rate labels
                            // and the list show the same reply.
                            stringURL = data.getGali_disawar_chart();
                            galidesawarRates = data.getGalidesawarRates();
                            galiDesawarGameList = data.getGaliDesawarGame();

                            updateRatesUI();
                            setupRecycler(context);
                        }
                    }

                } else{
                    // A reply outside the 2xx range only shows a toast, and the data on screen
                    // stays as it was.
                    Toast.makeText(context, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }

                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<DataDesawarList> call, Throwable t) {
                if (!isAdded()) return;
                refreshLayout.setRefreshing(false);
                Toast.makeText(context, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rebuilt view needs its own adapter and layout manager from setupRecycler, and the
        // static helpers must not reach the destroyed views.
        galiDesawarListAdapter = null;
        // The check keeps a newer fragment's instance from being cleared when an older view is
        // torn down after it.
        if (instance == this) instance = null;
    }

    /**
     * Refetches through the live fragment and does nothing when none is live.
     */
    public static void recall() {
        DisawarFragment f = instance;
        if(f != null) f.getDesawarGameList();
    }
    
    /**
     * The values are stored even when no fragment is live, so the next onCreateView shows them;
     * with a live fragment, the rates and list are redrawn at once.
     */
    public static void updateData(List<DataDesawarList.Data.GaliDesawarGame> games, List<DataDesawarList.Data.GalidesawarRates> rates, String url) {
        galiDesawarGameList = games;
        galidesawarRates = rates;
        stringURL = url;
        DisawarFragment f = instance;
        if(f != null) {
            f.updateRatesUI();
            f.setupRecycler(f.context);
        }
    }
}
