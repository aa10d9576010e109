/*
 * Shows the home screen: it binds its views, fills the greeting, marquee, contact numbers and bid
 * limits from SharPrefClass preferences, wires the fund, withdraw, call and chat buttons, and
 * lists games through a TurnamentListAdapter. The game list lives in the static mDataList. Other
 * code replaces it with updateDataList and then calls setupRecyclerView, which builds the adapter
 * once per view or pushes the new list into the existing one. The static instance field lets
 * setupRecyclerView, recall and updateUsername reach the live view, and onDestroyView clears it
 * along with the adapter. Tapping a game opens TurnamentActivity while its market runs, or
 * otherwise shows a dialog of bid and result times.
 */
package com.valnemex.matkaapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.AddUpiActivity;
import com.valnemex.matkaapp.activityclass.TakeOutActivity;
import com.valnemex.matkaapp.activityclass.TurnamentActivity;
import com.valnemex.matkaapp.adapterclass.TurnamentListAdapter;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.TimeUtility;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class DashboardFragment extends Fragment {

    /**
     * Bound to the aaa layout id and made visible together with the other sections in
     * showSections.
     */
    LinearLayout bidLimitsLayout;

    TextView tv_min_bid,tv_max_bid,callNumberTv,whatsappTv,marqueeText,user_name;
    View add_fund_item ,withdraw_item,call_item,whatsapp_item;



    RecyclerView recyclerView;
    TurnamentListAdapter turnamentListAdapter;
    /**
     * Shared by every instance and replaced as a whole by updateDataList. This class never changes
     * its contents; setupRecyclerView hands it to the adapter.
     */
    static List<DataGameList.Data> mDataList = new ArrayList<>();
    int mCurrentPage = 0;
    private Timer swipeTimer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    LinearLayout stripLayout;
    RelativeLayout phoneLyt;
    Vibrator mVibe;

    /**
     * Points at the fragment whose view is live and is cleared in onDestroyView;
     * setupRecyclerView, recall and updateUsername do nothing while it is null.
     */
    static DashboardFragment instance;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Must be set before setupRecyclerView below, which returns straight away while instance is
        // null.
        instance = DashboardFragment.this;

        // Apply the global theme to this fragment's views
        ThemeHelper.applyThemeToView(view, getContext());

        // Views are bound first because loadData and clickListeners null-check each field and
        // would skip them all otherwise. setupRecyclerView runs last because it needs recyclerView.
        initViews(view);
        loadData();
        clickListeners();
        setupRecyclerView(getContext());

        return view;
    }


    /**
     * Each listener is attached only when its view was found in the layout; a missing context
     * returns early and leaves every button without a listener.
     */
    private void clickListeners() {
        Context context = getContext();
        if (context == null) return;

        if(whatsapp_item != null) {
            whatsapp_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String uName = SharPrefClass.getPreference(v.getContext(), SharPrefClass.KEY_USER_NAME);
                        String uPhone = SharPrefClass.getPreference(v.getContext(), SharPrefClass.KEY_PHONE_NUMBER);
                        
                        // Builds the chat text from stored preferences, with "Customer" and "Not
                        // Available" standing in for a missing name or phone; with neither stored,
                        // the lines read "Hello Sir", "My Name : Customer", "My Number : Not
                        // Available".
                        String msg = "Hello Sir\nMy Name : " + (uName != null ? uName : "Customer") 
                                + "\nMy Number : " + (uPhone != null ? uPhone : "Not Available");
                        
                        String wNum = SharPrefClass.getContact(v.getContext(), SharPrefClass.KEY_WHATSAPP_NUMBER);
                        // The same fallback as the number shown on screen.
                        if (wNum == null || wNum.trim().isEmpty() || wNum.equalsIgnoreCase("null")) {
                            wNum = "+910000000000";
                        }

                        // URL encoding turns the newlines into %0A and the spaces into + so the
                        // whole message travels as one text parameter; the number is put into the
                        // link as stored, without encoding.
                        String encodedMsg = URLEncoder.encode(msg, "UTF-8");
                        String url = "https://api.whatsapp.com/send?phone=" + wNum + "&text=" + encodedMsg;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        v.getContext().startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if(add_fund_item != null) {
            add_fund_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the fund screen through the fragment's own startActivity, using the
                    // fragment's context.
                    Intent intent = new Intent(getContext(), AddUpiActivity.class);
                    startActivity(intent);
                }
            });
        }


        if(withdraw_item != null) {
            withdraw_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), TakeOutActivity.class);
                    startActivity(intent);
                }
            });
        }

        if(call_item != null) {
            call_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tries the first support number, then the second, then the fixed default,
                        // which is the same order loadData uses for the number shown in
                        // callNumberTv, so the dialer gets the number the user sees.
                        String phoneNum = SharPrefClass.getContact(getContext(), SharPrefClass.KEY_PHONE_NUMBER1);
                        if (phoneNum == null || phoneNum.trim().isEmpty() || phoneNum.equalsIgnoreCase("null")) {
                            phoneNum = SharPrefClass.getContact(getContext(), SharPrefClass.KEY_PHONE_NUMBER2);
                        }
                        if (phoneNum == null || phoneNum.trim().isEmpty() || phoneNum.equalsIgnoreCase("null")) {
                            phoneNum = "+910000000000";
                        }

                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads every displayed value from preferences each time it runs, so recall can refresh the
     * screen after those preferences change; views missing from the layout are skipped one by one.
     */
    private void loadData() {
        Context context = getContext();
        if (context == null) return;

        if(marqueeText != null){
            String mText = SharPrefClass.getPreference(context, SharPrefClass.KEY_MARQUEE_TEXT);
            if(mText == null || mText.isEmpty()) {
                mText = "🚨 Welcome to Nova Play - Play responsibly! 🚨";
            }
            marqueeText.setText(mText);
            // A single-line marquee TextView only scrolls while it is selected.
            marqueeText.setSelected(true);
        }

        mVibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        String uName = SharPrefClass.getPreference(context, SharPrefClass.KEY_USER_NAME);
        if(user_name != null) {
            // The two spaces after the comma match the text that updateUsername writes.
            user_name.setText("Hello,  " + (uName != null ? uName : "Customer"));
        }
        
        String whatsappNum = SharPrefClass.getContact(context, SharPrefClass.KEY_WHATSAPP_NUMBER);
        if(whatsappTv != null) {
            // A literal "null" string or a blank value is treated as missing, as the click
            // handlers also do.
            if (whatsappNum == null || whatsappNum.trim().isEmpty() || whatsappNum.equalsIgnoreCase("null")) {
                whatsappNum = "+910000000000";
            }
            whatsappTv.setText(whatsappNum);
            whatsappTv.setTextColor(Color.BLACK);
        }

        String callNum = SharPrefClass.getContact(context, SharPrefClass.KEY_PHONE_NUMBER1);
        // If number is missing, empty or "null", fallback to Number 2
        if (callNum == null || callNum.trim().isEmpty() || callNum.equalsIgnoreCase("null")) {
            callNum = SharPrefClass.getContact(context, SharPrefClass.KEY_PHONE_NUMBER2);
        }
        // Hard fallback if both are missing
        if (callNum == null || callNum.trim().isEmpty() || callNum.equalsIgnoreCase("null")) {
            callNum = "+910000000000";
        }
        if(callNumberTv != null) {
            callNumberTv.setText(callNum);
            callNumberTv.setTextColor(Color.BLACK);
        }

        // Limits are shown as the stored strings behind a rupee sign, and a missing value shows as
        // ₹0; for example, a stored min of 10 and no max give "₹10" and "₹0".
        String minBid = SharPrefClass.getLimit(context, SharPrefClass.KEY_MIN_BID_AMOUNT);
        String maxBid = SharPrefClass.getLimit(context, SharPrefClass.KEY_MAX_BID_AMOUNT);

        if(tv_min_bid != null) {
            tv_min_bid.setText("₹" + (minBid != null ? minBid : "0"));
        }
        if(tv_max_bid != null) {
            tv_max_bid.setText("₹" + (maxBid != null ? maxBid : "0"));
        }
    }


    /**
     * Any lookup returns null if the layout lacks that id, which is why the other methods check
     * each field before use.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        marqueeText = view.findViewById(R.id.text_marque);
        user_name = view.findViewById(R.id.user_name);
        stripLayout = view.findViewById(R.id.stripLayout);
        phoneLyt = view.findViewById(R.id.phoneLyt);
        whatsapp_item = view.findViewById(R.id.whatsapp_item);
        whatsappTv = view.findViewById(R.id.whats_app_n);
        callNumberTv = view.findViewById(R.id.call_number);
        tv_min_bid = view.findViewById(R.id.tv_min_bid);
        tv_max_bid = view.findViewById(R.id.tv_max_bid);
        add_fund_item = view.findViewById(R.id.add_fund_item);
        withdraw_item = view.findViewById(R.id.withdraw_item);
        call_item = view.findViewById(R.id.call_item);
        bidLimitsLayout = view.findViewById(R.id.aaa);
        // The sections are forced visible here and again whenever recall runs.
        showSections();
    }

    private void showSections() {
        if(phoneLyt != null) phoneLyt.setVisibility(View.VISIBLE);
        if(stripLayout != null) stripLayout.setVisibility(View.VISIBLE);
        if(bidLimitsLayout != null) bidLimitsLayout.setVisibility(View.VISIBLE);
        if(add_fund_item != null) add_fund_item.setVisibility(View.VISIBLE);
        if(withdraw_item != null) withdraw_item.setVisibility(View.VISIBLE);
        if(call_item != null) call_item.setVisibility(View.VISIBLE);
        if(whatsapp_item != null) whatsapp_item.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(swipeTimer != null){
            swipeTimer.cancel();
            swipeTimer = null;
        }
        // A rebuilt view needs its own adapter and layout manager from setupRecyclerView.
        turnamentListAdapter = null;
        instance = null;
    }


    /**
     * Static so outside code can call it after updateDataList. The first call for a view creates
     * the adapter over the current mDataList and attaches a vertical layout manager, and later
     * calls hand the latest list to the adapter through updateList.
     */
    public static void setupRecyclerView(Context context) {
        if (instance == null || instance.recyclerView == null || context == null) return;

        if(instance.turnamentListAdapter == null){
            instance.turnamentListAdapter = new TurnamentListAdapter(context, mDataList, new TurnamentListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DataGameList.Data turnamentListData, View itemView) {
                    if (turnamentListData == null) return;

                    // A game counts as running only when its market is open and TimeUtility
                    // reports that its close time has not passed; any other game gets the closed
                    // dialog instead.
                    boolean isRunning = turnamentListData.isMarket_open() && !TimeUtility.isCloseTimePast(turnamentListData.getClose_time());

                    if (isRunning) {
                        Intent intent = new Intent(itemView.getContext(), TurnamentActivity.class);
                        // The game id is stored under the key held in the game string resource.
                        intent.putExtra(itemView.getContext().getString(R.string.game), turnamentListData.getId());
                        intent.putExtra("market_name", turnamentListData.getName());
                        // The open extra is true only when isOpen holds and TimeUtility reports
                        // that the open time has not passed.
                        intent.putExtra("open", turnamentListData.isOpen() && !TimeUtility.isOpenTimePast(turnamentListData.getOpen_time()));
                        itemView.getContext().startActivity(intent);
                    } else {
                        // Reads instance at tap time, so the dialog is shown by whichever fragment
                        // is then live.
                        instance.showBiddingClosedDialog(turnamentListData);
                    }
                }
            });

            instance.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            instance.recyclerView.setAdapter(instance.turnamentListAdapter);
        } else {
            instance.turnamentListAdapter.updateList(mDataList);
        }
    }


    /**
     * Fills a title-less dialog with the game's name, its open and close bid times and, ten
     * minutes after each, its result times; for example, an open time of 10:00 AM shows a result
     * at 10:10 AM.
     */
    private void showBiddingClosedDialog(DataGameList.Data data) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bidding_closed);
        // A transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView gameName = dialog.findViewById(R.id.dialogGameName);
        TextView openResult = dialog.findViewById(R.id.dialogOpenResult);
        TextView openBid = dialog.findViewById(R.id.dialogOpenBid);
        TextView closeResult = dialog.findViewById(R.id.dialogCloseResult);
        TextView closeBid = dialog.findViewById(R.id.dialogCloseBid);
        Button okBtn = dialog.findViewById(R.id.dialogOkBtn);

        gameName.setText(data.getName());
        openBid.setText(data.getOpen_time());
        closeBid.setText(data.getClose_time());

        // Add 10 minutes to show result times
        String openResultTime = addMinutesToTime(data.getOpen_time(), 10);
        String closeResultTime = addMinutesToTime(data.getClose_time(), 10);

        openResult.setText(openResultTime);
        closeResult.setText(closeResultTime);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Parses and formats as 12-hour "hh:mm a" with the English AM/PM markers the server sends,
     * whatever the device language, and the date part is ignored.
     * For example, "11:55 PM" plus 10 gives "12:05 AM". A null or empty input returns "", and
     * unparseable text is returned unchanged.
     */
    private String addMinutesToTime(String timeStr, int minutesToAdd) {
        if (timeStr == null || timeStr.isEmpty()) return "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
            Date date = df.parse(timeStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MINUTE, minutesToAdd);
            return df.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return timeStr;
        }
    }

    /**
     * Reapplies section visibility and reloads every preference-backed value into the live view;
     * it does nothing when no view is live.
     */
    public static void recall() {
        DashboardFragment f = instance;
        if (f != null) {
            f.showSections();
            f.loadData();
        }
    }

    /**
     * Only the label changes and the name is not stored; the next loadData reads the name
     * preference again and overwrites this text.
     */
    public static void updateUsername(String name) {
        DashboardFragment f = instance;
        if (f != null && f.user_name != null) {
            f.user_name.setText("Hello,  " + name);
        }
    }

    /**
     * A null input becomes an empty list so the adapter is never given null. The recycler is not
     * refreshed here; setupRecyclerView does that.
     */
    public static void updateDataList(List<DataGameList.Data> data) {
        mDataList = (data != null) ? data : new ArrayList<>();
    }

    /**
     * Returns the shared list itself rather than a copy.
     */
    public static List<DataGameList.Data> getGameList() {
        return mDataList;
    }
}
