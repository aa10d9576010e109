/*
 * Runs the main signed-in screen: a seven-page pager driven by a bottom bar, a side drawer and a
 * toolbar, all under one swipe-to-refresh layout. onCreate applies the saved theme, wires the
 * views and pages, sends the user to sign-in when no login token is stored, and starts a
 * connectivity service whose receiver is registered in onResume and unregistered in onPause. Each
 * resume, and each refresh while online, sends Retrofit requests for account status, market list,
 * Desawar and Starline boards, wallet statement and profile. Their callbacks write results into
 * SharPrefClass preferences and push data into the page fragments through static methods, then
 * stop the refresh indicator.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.NonSwipeableViewPager;
import com.valnemex.matkaapp.adapterclass.ViewPagerAdapter;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.fragment.DashboardFragment;
import com.valnemex.matkaapp.fragment.DisawarFragment;
import com.valnemex.matkaapp.fragment.HistoryFragment;
import com.valnemex.matkaapp.fragment.PassbookFragment;
import com.valnemex.matkaapp.fragment.StarlineFragment;
import com.valnemex.matkaapp.fragment.SupportFragment;
import com.valnemex.matkaapp.fragment.WalletFragment;
import com.valnemex.matkaapp.responseclass.DataDesawarList;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.responseclass.DataLogIN;
import com.valnemex.matkaapp.responseclass.DataProfileStatus;
import com.valnemex.matkaapp.responseclass.DataStarlineGameList;
import com.valnemex.matkaapp.responseclass.DataWalletHistory;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.Utility;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps only view references and the pager adapter. The balance, profile and limits shown here are
 * read back from SharPrefClass preferences, which the network callbacks below fill.
 */
public class DashboardActivity extends AppCompatActivity {
    NonSwipeableViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    TabLayout tabLayout;
    TextView userName, mMobileNum;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    TextView toolbar_balance;
    NavigationView navigationView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by getUserInfoMethod and getGameListMethod. Each shows it when its request starts and
     * hides it when its own response arrives, so it disappears as soon as the first of the two
     * returns.
     */
    View progressBar;
    /**
     * Built near the end of onCreate and read in onResume to register the connectivity receiver;
     * onCreate runs before onResume, so it is set by then.
     */
    IntentFilter intentFilter;
    TextView dataConText, toolbar_title;
    BottomNavigationView bottomNavigationView;
    FloatingActionButton fab_home;
    /**
     * The logo block is shown only on the Home page; each other page that switchTab handles shows
     * toolbar_title in its place.
     */
    View logo_section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is inflated, while applyThemeToViews is called after it, once
        // the views it styles exist.
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_dashboard);
        ThemeHelper.applyThemeToViews(this);

        // Set status bar color
        Window window = getWindow();
        if (window != null) {
            // Ensure the window is capable of drawing its own status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Set the status bar color to the theme's dark header color
            window.setStatusBarColor(ThemeHelper.getDarkHeaderColor(this));
        }

        // Initialize views and listeners
        initViews();
        // This runs before setupToolbar, so userName is still null here and only the balance is
        // filled in. If there is no token, finish() does not stop onCreate: the rest of the setup
        // still runs, and each network call below returns early on the null token.
        updateUserStatus();
        setupToolbar();
        setupViewPager();
        setupData();
        clickListener();

        // Passes the connection-status text view to Utility; the receiver that onResume registers
        // uses the filter built on the next lines.
        new Utility(dataConText);
        intentFilter = new IntentFilter();
        // The filter holds a single action, so only broadcasts with this action reach the receiver
        // registered in onResume.
        intentFilter.addAction("checkingInternet");
        // Called on every onCreate, including each recreate() after the theme switch is toggled.
        Intent serviceIntent = new Intent(this, YourService.class);
        startService(serviceIntent);
    }

    /**
     * Positions follow the order pages are added in setupViewPager: 0 Bid, 1 Passbook, 2 Home, 3
     * Funds, 4 Desawar, 5 Help, 6 Starline. Any reordering there must be mirrored here and in
     * every switchTab caller.
     */
    public void switchTab(int position) {
        // Before setupViewPager attaches the adapter, the page change is skipped and only the
        // toolbar below is updated.
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(position, true);
        }
        if (toolbar_title != null && logo_section != null) {
            // Positions 4 and 6 have no branch, so the toolbar keeps whatever the previous page
            // set. For example, going from Funds (3) to 4 leaves the title showing "Funds".
            if (position == 0) {
                logo_section.setVisibility(View.GONE);
                toolbar_title.setVisibility(View.VISIBLE);
                toolbar_title.setText("My Bids");
            } else if (position == 1) {
                logo_section.setVisibility(View.GONE);
                toolbar_title.setVisibility(View.VISIBLE);
                toolbar_title.setText("Passbook");
            } else if (position == 2) {
                logo_section.setVisibility(View.VISIBLE);
                toolbar_title.setVisibility(View.GONE);
            } else if (position == 3) {
                logo_section.setVisibility(View.GONE);
                toolbar_title.setVisibility(View.VISIBLE);
                toolbar_title.setText("Funds");
            } else if (position == 5) {
                logo_section.setVisibility(View.GONE);
                toolbar_title.setVisibility(View.VISIBLE);
                toolbar_title.setText("Support");
            }
        }
    }

    /**
     * The null check builds the seven pages only once, so a second call reattaches the same
     * adapter instead of adding seven more pages.
     */
    private void setupViewPager() {
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            viewPagerAdapter.add(new HistoryFragment(), "Bid");
            viewPagerAdapter.add(new PassbookFragment(), "Passbook");
            viewPagerAdapter.add(new DashboardFragment(), "Home");
            viewPagerAdapter.add(new WalletFragment(), "Funds");
            viewPagerAdapter.add(new DisawarFragment(), "Desawar");
            viewPagerAdapter.add(new SupportFragment(), "Help");
            viewPagerAdapter.add(new StarlineFragment(), "Starline");
        }

        if (viewPager != null) {
            viewPager.setAdapter(viewPagerAdapter);
            // setupWithViewPager fills the tab strip from the adapter, one tab per page, with each
            // tab taking its page's title.
            tabLayout.setupWithViewPager(viewPager);
            // Opens on Home (index 2). This setCurrentItem does not go through switchTab; the
            // matching toolbar was already set by the switchTab(2) call made from initViews.
            viewPager.setCurrentItem(2);
            // With seven pages, a limit of 7 keeps every created page attached from any position.
            // This replaces the 6 set earlier in initViews.
            viewPager.setOffscreenPageLimit(7);
        }
    }

    // click listener for UI views
    private void clickListener() {
        if (swipeRefreshLayout != null) {
            // A refresh while online sends six requests at once. Each callback stops the
            // indicator, so it stops when the first of them returns, not the last.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (YourService.isOnline(DashboardActivity.this)) {
                        checkUserStatusMethod();
                        getGameListMethod(DashboardActivity.this);
                        getDesawarGame(DashboardActivity.this);
                        getStarlineGame(DashboardActivity.this);
                        purseStatementMethod(DashboardActivity.this);
                        getUserInfoMethod(DashboardActivity.this, SharPrefClass.getLoginToken(DashboardActivity.this));
                    } else {
                        Toast.makeText(DashboardActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        if (toolbar != null) {
            // A tap on the purse or coins item opens the Passbook page (1). Returning false marks
            // the click as not consumed.
            toolbar.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.purse || item.getItemId() == R.id.coins) {
                    switchTab(1);
                }
                return false;
            });
        }

    }

    private void setupData() {
        // Only the status request is sent here. The other loads come from onResume, which follows,
        // so a start that is online and has a token sends the status request twice.
        if (YourService.isOnline(this)) {
            checkUserStatusMethod();
        } else {
            Toast.makeText(DashboardActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);
        toolbar_balance = findViewById(R.id.toolbar_balance);
        LinearLayout wallet_pill = findViewById(R.id.wallet_pill);
        // The balance pill opens AddUpiActivity rather than a pager page.
        if (wallet_pill != null) {
            wallet_pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DashboardActivity.this, AddUpiActivity.class);
                    startActivity(intent);
                }
            });
        }
        navigationView = findViewById(R.id.navigationView);
        swipeRefreshLayout = findViewById(R.id.swipe_ref_lyt);
        progressBar = findViewById(R.id.progressBar);
        dataConText = findViewById(R.id.dataConText);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabs);
        toolbar_title = findViewById(R.id.toolbar_title);
        logo_section = findViewById(R.id.logo_section);
        if (viewPager != null) {
            // Overwritten by the value set in setupViewPager, which runs later in onCreate.
            viewPager.setOffscreenPageLimit(6);
        }
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) {
            // Style the WhatsApp badge
            BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.nav_support);
            badge.setVisible(true);
            badge.setNumber(0);
            badge.setBackgroundColor(Color.parseColor("#E0E0E0")); // Light Grey
            badge.setBadgeTextColor(Color.BLACK); // Black Text
        }

        fab_home = findViewById(R.id.fab_home);
        if (fab_home != null) {
            // The button's tint follows the theme's primary color. A tap selects the Home item,
            // which fires the bar's selection listener below and so calls switchTab(2).
            fab_home.setBackgroundTintList(ThemeHelper.getPrimaryColorStateList(this));

            fab_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomNavigationView != null) {
                        bottomNavigationView.setSelectedItemId(R.id.nav_home);
                    }
                }
            });
        }

        ImageView toolbar_logo = findViewById(R.id.toolbar_logo);
        if (toolbar_logo != null) {
            toolbar_logo.setImageResource(ThemeHelper.getLogoDrawable(this));
        }

        // The default selection at the end of this block fires the listener, so switchTab(2) runs
        // before setupViewPager attaches the adapter. At that point only the toolbar title and
        // logo change, because switchTab skips the page change while there is no adapter.
        if (bottomNavigationView != null) {
            bottomNavigationView.setOnItemSelectedListener(item -> {
                int itemId = item.getItemId();

                // Support changes no page: it builds a chat link and starts an ACTION_VIEW intent
                // with it, so whatever handles that URL opens it.
                if (itemId == R.id.nav_support) {
                    // WhatsApp Logic
                    try {
                        String uName = SharPrefClass.getPreference(this, SharPrefClass.KEY_USER_NAME);
                        String uPhone = SharPrefClass.getPreference(this, SharPrefClass.KEY_PHONE_NUMBER);

                        // A missing name or phone falls back to fixed words, so the message always
                        // carries both lines.
                        String msg = "Hello Sir\n" +
                                "My Name : " + (uName != null ? uName : "Customer") + "\n" +
                                "My Number : " + (uPhone != null ? uPhone : "Not Available");

                        String wNum = SharPrefClass.getContact(this, SharPrefClass.KEY_WHATSAPP_NUMBER);
                        // Blank values and the stored text "null" are treated like a missing
                        // number, and the fixed fallback number is used instead.
                        if (wNum == null || wNum.trim().isEmpty() || wNum.equalsIgnoreCase("null")) {
                            wNum = "+910000000000"; // Fallback
                        }

                        // URLEncoder writes spaces as '+' and the newline as %0A; for example
                        // "Hello Sir\n" becomes "Hello+Sir%0A" in the query.
                        String encodedMsg = URLEncoder.encode(msg, "UTF-8");
                        String url = "https://api.whatsapp.com/send?phone=" + wNum + "&text=" + encodedMsg;

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not open WhatsApp", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true shows the support item as selected in the bar, even though
                    // the page under it does not change.
                    return true;
                } else if (itemId == R.id.nav_home) {
                    switchTab(2);
                    return true;
                } else if (itemId == R.id.bidHistory) {
                    switchTab(0);
                    return true;
                } else if (itemId == R.id.nav_passbook) {
                    // Passbook from the bar opens a separate activity, not pager page 1, while the
                    // bar still marks the item as selected.
                    Intent intent = new Intent(this, PassbookActivity.class);
                    startActivity(intent);
                    return true;
                } else if (itemId == R.id.nav_funds) {
                    switchTab(3);
                    return true;
                }
                // Items not listed above return false, so the bar's selection stays where it was.
                return false;
            });
            // Set default selection
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // screen is in the foreground.
        Utility.registerReceiver(this, intentFilter);
        // An offline resume sends nothing and shows no message, unlike setupData and the refresh
        // listener, which both show a toast.
        if (YourService.isOnline(this)) {
            checkUserStatusMethod();
            getGameListMethod(this);
            getDesawarGame(this);
            getStarlineGame(this);
            purseStatementMethod(this);
            getUserInfoMethod(this, SharPrefClass.getLoginToken(this));
        }
    }

    // Getting the user status and limits from server
    private void checkUserStatusMethod() {
        // The token is read fresh on each call, so a session cleared by logout or by a 505 reply
        // stops the requests that follow.
        String token = SharPrefClass.getLoginToken(this);
        if (token == null)
            return;

        // The second argument is an empty string in every request this class sends.
        Call<DataProfileStatus> call = ApiClass.getClient().customerStatus(token, "");
        call.enqueue(new Callback<DataProfileStatus>() {
            @Override
            public void onResponse(Call<DataProfileStatus> call, Response<DataProfileStatus> response) {
                // Once finish() has been called, the callback touches no views or preferences and
                // leaves the refresh indicator as it is.
                if (isFinishing())
                    return;
                if (response.isSuccessful()) {
                    DataProfileStatus dataProfileStatus = response.body();
                    if (dataProfileStatus != null) {
                        // Compared against the success string resource, while the list requests
                        // compare with the literal "success". Only a matching status stores
                        // anything, but any response that arrives while the activity is not
                        // finishing still stops the indicator below.
                        if (dataProfileStatus.getStatus().equalsIgnoreCase(getString(R.string.success))) {
                            // The coins, deposit UPI details and the deposit, bid, withdraw and
                            // transfer limits are all written into preferences here. The toolbar
                            // balance and the menu's coins title read them back from there.
                            SharPrefClass.setLiveUser(DashboardActivity.this, true);
                            SharPrefClass.setCustomerCoins(DashboardActivity.this,
                                    dataProfileStatus.getData().getAvailablePoints());
                            SharPrefClass.setAddAmountUPI(DashboardActivity.this, SharPrefClass.KEY_DEPOSIT_UPI_ID,
                                    dataProfileStatus.getData().getUpiPaymentId());
                            SharPrefClass.setAddAmountUPI(DashboardActivity.this,
                                    SharPrefClass.KEY_DEPOSIT_UPI_NAME, dataProfileStatus.getData().getUpiName());
                            SharPrefClass.setLimit(DashboardActivity.this,
                                    SharPrefClass.KEY_MIN_DEPOSIT,
                                    dataProfileStatus.getData().getMinimumDeposit());
                            SharPrefClass.setLimit(DashboardActivity.this,
                                    SharPrefClass.KEY_MAX_DEPOSIT,
                                    dataProfileStatus.getData().getMaximumDeposit());
                            SharPrefClass.setLimit(DashboardActivity.this, SharPrefClass.KEY_MIN_BID_AMOUNT,
                                    dataProfileStatus.getData().getMinimumBidAmount());
                            SharPrefClass.setLimit(DashboardActivity.this, SharPrefClass.KEY_MAX_BID_AMOUNT,
                                    dataProfileStatus.getData().getMaximumBidAmount());
                            SharPrefClass.setLimit(DashboardActivity.this, SharPrefClass.KEY_MIN_WITHDRAW,
                                    dataProfileStatus.getData().getMinimumWithdraw());
                            SharPrefClass.setLimit(DashboardActivity.this, SharPrefClass.KEY_MAX_WITHDRAW,
                                    dataProfileStatus.getData().getMaximumWithdraw());
                            SharPrefClass.setLimit(DashboardActivity.this, SharPrefClass.KEY_MIN_TRANSFER,
                                    dataProfileStatus.getData().getMinimumTransfer());
                            SharPrefClass.setLimit(DashboardActivity.this, SharPrefClass.KEY_MAX_TRANSFER,
                                    dataProfileStatus.getData().getMaximumTransfer());

                            // The balance is read back from preferences after setCustomerCoins, so it
                            // shows the value just stored.
                            if (toolbar_balance != null) {
                                toolbar_balance.setText(SharPrefClass.getCustomerCoins(DashboardActivity.this));
                            }
                            invalidateOptionsMenu(); // the coins item shows the new balance too
                            // The recall calls are static, so no fragment references are needed
                            // here. StarlineFragment is not recalled here; it is recalled only in
                            // getUserInfoMethod.
                            DashboardFragment.recall();
                            DisawarFragment.recall();
                            WalletFragment.recall();
                            PassbookFragment.recall();
                        }
                    }
                }
                // Reached for every successful or unsuccessful response that arrives while the
                // activity is not finishing.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<DataProfileStatus> call, Throwable t) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void updateUserStatus() {
        // Also runs from onRestart, so a session cleared while this screen was stopped sends the
        // user back to sign-in.
        if (SharPrefClass.getLoginToken(this) == null) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (toolbar_balance != null) {
                // Shows the cached balance at once, before any status response replaces it.
                toolbar_balance.setText(SharPrefClass.getCustomerCoins(this));
            }
            String uName = SharPrefClass.getPreference(this, SharPrefClass.KEY_USER_NAME);
            // userName is assigned in setupToolbar, so this only takes effect on onRestart, not on
            // the first call from onCreate.
            if (uName != null && userName != null) {
                userName.setText(uName);
            }
        }
    }

    /**
     * The purse and coins items of the toolbar; a tap on either is handled in clickListener. The
     * coins item shows the stored balance, as on the Desawar boards.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu, so the coins title follows the balance that
        // checkUserStatusMethod stored last.
        getMenuInflater().inflate(R.menu.menu_purse, menu);
        menu.findItem(R.id.coins).setTitle(SharPrefClass.getCustomerCoins(this));
        return true;
    }

    private void setupToolbar() {
        if (toolbar != null) {
            // Making the toolbar the action bar is what places the purse menu from
            // onCreateOptionsMenu on it.
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout != null) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }

        if (navigationView != null) {
            // The header views are looked up only when a header exists. Without one, userName and
            // mMobileNum stay null, and every later write to them is skipped by its null check.
            if (navigationView.getHeaderCount() > 0) {
                View headerView = navigationView.getHeaderView(0);
                userName = headerView.findViewById(R.id.userDName);
                mMobileNum = headerView.findViewById(R.id.mobile_nav_num);
                View btnCloseDrawer = headerView.findViewById(R.id.btnCloseDrawer);
                if (btnCloseDrawer != null) {
                    btnCloseDrawer.setOnClickListener(v -> {
                        if (drawerLayout != null)
                            drawerLayout.closeDrawer(Gravity.START);
                    });
                }
            }

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    int id = item.getItemId();
                    // Pager items here only call switchTab and do not touch the bottom bar, so the
                    // bar's highlighted item can differ from the page shown.
                    if (id == R.id.home) {
                        switchTab(2);
                    } else if (id == R.id.my_bids) {
                        switchTab(0);
                    } else if (id == R.id.mpin) {
                        Intent intent = new Intent(DashboardActivity.this,
                                SPinActivity.class);
                        // SPinActivity is started with the verification extra set to 1.
                        intent.putExtra(getString(R.string.verification), 1);
                        startActivity(intent);
                    } else if (id == R.id.passbook) {
                        Intent intent = new Intent(DashboardActivity.this,
                                PassbookActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.chat) {
                        switchTab(5);
                    } else if (id == R.id.funds) {
                        switchTab(3);
                    } else if (id == R.id.notifications) {
                        Toast.makeText(DashboardActivity.this, "No new notifications", Toast.LENGTH_SHORT).show();
                    } else if (id == R.id.videos) {
                        Intent intent = new Intent(DashboardActivity.this, WebSiteActivity.class);
                        intent.putExtra("url", "https://www.youtube.com/");
                        startActivity(intent);
                    } else if (id == R.id.notice_board || id == R.id.game_rates) {
                        Intent intent = new Intent(DashboardActivity.this,
                                GameValuesActivity.class);
                        intent.putExtra(getString(R.string.main_activity), 1);
                        startActivity(intent);
                    } else if (id == R.id.charts) {
                        Intent intent = new Intent(DashboardActivity.this,
                                MarketResultHistoryActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.submit_idea) {
                        Intent intent = new Intent(DashboardActivity.this,
                                SubmitIdeaActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.settings) {
                        Intent intent = new Intent(DashboardActivity.this,
                                SettingsActivity.class);
                        startActivity(intent);
                    } else if (id == R.id.share_app) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The share text links to the store listing for the package name this app
                        // runs under.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name)
                                + " App: https://play.google.com/store/apps/details?id=" + getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share App"));
                    }

                    // The drawer closes after every item, including items that start another
                    // activity and items no branch handles.
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    // Returning true shows the tapped item as selected in the drawer.
                    return true;
                }
            });
        }

        View llLogout = findViewById(R.id.llLogout);
        if (llLogout != null) {
            llLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog();
                }
            });
        }

        SwitchMaterial themeSwitch = findViewById(R.id.themeSwitch);
        if (themeSwitch != null) {
            // The listener is removed before setChecked, so restoring the saved state does not
            // count as a toggle and call recreate().
            themeSwitch.setOnCheckedChangeListener(null);
            themeSwitch.setChecked(ThemeHelper.isYellowTheme(this));
            themeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                ThemeHelper.setYellowTheme(this, isChecked);
                // recreate() runs onCreate again with the newly saved theme, so the pages, the
                // service start and the requests all run once more.
                recreate();
            });
        }
    }

    // For logout the users
    private void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to logout?");

        builder.setPositiveButton("Yes", (dialog, which) -> {
            // The session is cleared before sign-in opens, and finish() removes this screen so
            // that back from sign-in does not return here.
            SharPrefClass.clearSession(DashboardActivity.this);
            Intent intent = new Intent(DashboardActivity.this,
                    SignInActivity.class);
            startActivity(intent);
            finish();
        });

        // "No" only closes the dialog and keeps the session.
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    // Get the user info data
    private void getUserInfoMethod(DashboardActivity activity, String mToken) {
        // Unlike the other request methods, this one takes the token from its caller; both callers
        // read it from preferences just before the call.
        if (mToken == null)
            return;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Call<DataLogIN> call = ApiClass.getClient()
                .userInfo(mToken, "");
        call.enqueue(new Callback<DataLogIN>() {
            @Override
            public void onResponse(Call<DataLogIN> call,
                    Response<DataLogIN> response) {
                if (isFinishing())
                    return;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (response.isSuccessful()) {
                    DataLogIN dataLogIN = response.body();
                    if (dataLogIN != null) {
                        // Code "505" ends the session: preferences are cleared, the server's
                        // message is shown and sign-in opens. The return skips the fragment
                        // recalls and the indicator reset below.
                        if (dataLogIN.getCode() != null && dataLogIN.getCode().equalsIgnoreCase("505")) {
                            SharPrefClass.clearSession(activity);
                            Toast.makeText(activity, dataLogIN.getMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, SignInActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        // The status is checked against the string resource, as in
                        // checkUserStatusMethod.
                        if (dataLogIN.getStatus().equalsIgnoreCase(getString(R.string.success))) {
                            DataLogIN.Data data = dataLogIN.getData();
                            // The profile, bank and payment-app numbers are written into
                            // preferences, and the drawer header and DashboardFragment get the
                            // name directly.
                            SharPrefClass.setRegisterData(activity, SharPrefClass.KEY_USER_NAME, data.getUsername());
                            SharPrefClass.setRegisterData(activity, SharPrefClass.KEY_PHONE_NUMBER, data.getMobile());
                            SharPrefClass.setPreference(activity, SharPrefClass.KEY_CLIENT_EMAIL,
                                    data.getEmail());
                            SharPrefClass.setBankInformation(activity, SharPrefClass.KEY_ACCOUNT_HOLDER_NAME,
                                    data.getAccount_holder_name());
                            SharPrefClass.setBankInformation(activity, SharPrefClass.KEY_BANK_ACCOUNT_NO,
                                    data.getBank_account_no());
                            SharPrefClass.setBankInformation(activity, SharPrefClass.KEY_IFSC_CODE,
                                    data.getIfsc_code());
                            SharPrefClass.setBankInformation(activity, SharPrefClass.KEY_BANK_NAME, data.getBank_name());
                            SharPrefClass.setBankInformation(activity, SharPrefClass.KEY_BRANCH_ADDRESS,
                                    data.getBranch_address());
                            SharPrefClass.setPreference(activity, SharPrefClass.KEY_PAYTM_NUMBER,
                                    data.getPaytm_mobile_no());
                            SharPrefClass.setPreference(activity, SharPrefClass.KEY_PHONEPE_NUMBER,
                                    data.getPhonepe_mobile_no());
                            SharPrefClass.setPreference(activity, SharPrefClass.KEY_GPAY_NUMBER,
                                    data.getGpay_mobile_no());
                            if (userName != null) {
                                userName.setText(data.getUsername());
                            }
                            if (mMobileNum != null) {
                                mMobileNum.setText(data.getMobile());
                            }
                            DashboardFragment.updateUsername(data.getUsername());
                        } else {
                            // A non-success status shows the server message only when there is
                            // one, and says nothing otherwise.
                            if (dataLogIN.getMessage() != null) {
                                Toast.makeText(activity, dataLogIN.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } else {
                    // An HTTP error shows a generic toast, but the fragment recalls and the
                    // indicator reset below still run.
                    Toast.makeText(activity, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
                // These run after any response that did not end the session, whether it succeeded
                // or not.
                DashboardFragment.recall();
                DisawarFragment.recall();
                StarlineFragment.recall();
                WalletFragment.recall();
                PassbookFragment.recall();

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<DataLogIN> call, Throwable t) {
                if (isFinishing())
                    return;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A failure here shows a toast, unlike the status, Desawar, Starline and wallet
                // requests, whose failures only stop the indicator.
                Toast.makeText(activity, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Brings the drawer name and toolbar balance back in line with preferences when the user
        // returns to this screen; by now setupToolbar has set userName.
        updateUserStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws; the exception is logged and
            // ignored so that onPause completes.
            unregisterReceiver(Utility.myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then takes any other page back to Home, and leaves the
        // screen only from Home.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (viewPager != null && viewPager.getAdapter() != null) {
                if (viewPager.getCurrentItem() != 2) {
                    switchTab(2);
                    if (bottomNavigationView != null) {
                        // Selecting nav_home fires the bar listener, which calls switchTab(2) a
                        // second time after the call above has already moved the page.
                        bottomNavigationView.setSelectedItemId(R.id.nav_home);
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                // Without an adapter there is no Home page to return to, so back behaves as the
                // activity default.
                super.onBackPressed();
            }
        }
    }

    // The calling desawar game method
    private void getDesawarGame(DashboardActivity activity) {
        // Like every request here, this one is skipped when no token is stored.
        String mToken = SharPrefClass.getLoginToken(activity);
        if (mToken == null)
            return;

        Call<DataDesawarList> call = ApiClass.getClient()
                .desawarList(mToken, "");
        call.enqueue(new Callback<DataDesawarList>() {
            @Override
            public void onResponse(Call<DataDesawarList> call,
                    Response<DataDesawarList> response) {
                if (isFinishing())
                    return;
                if (response.isSuccessful()) {
                    DataDesawarList dataDesawarList = response.body();
                    // Only a "success" body is used; the game list, rates and chart then go to
                    // DisawarFragment in a single call.
                    if (dataDesawarList != null && dataDesawarList.getStatus().equalsIgnoreCase("success")) {
                        DataDesawarList.Data data = dataDesawarList.getData();
                        DisawarFragment.updateData(data.getGaliDesawarGame(), data.getGalidesawarRates(),
                                data.getGali_disawar_chart());
                    }
                }
                // The indicator is stopped whether the body was used or not.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<DataDesawarList> call, Throwable t) {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // The calling starline game method
    private void getStarlineGame(DashboardActivity activity) {
        String mToken = SharPrefClass.getLoginToken(activity);
        if (mToken == null)
            return;

        Call<DataStarlineGameList> call = ApiClass
                .getClient().starlineList(mToken, "");
        call.enqueue(new Callback<DataStarlineGameList>() {
            @Override
            public void onResponse(Call<DataStarlineGameList> call,
                    Response<DataStarlineGameList> response) {
                // Same structure as getDesawarGame, feeding StarlineFragment's game list, rates
                // and chart.
                if (isFinishing())
                    return;
                if (response.isSuccessful()) {
                    DataStarlineGameList dataStarlineGameList = response.body();
                    if (dataStarlineGameList != null && dataStarlineGameList.getStatus().equalsIgnoreCase("success")) {
                        DataStarlineGameList.Data data = dataStarlineGameList.getData();
                        StarlineFragment.updateData(data.getStarlineGame(),
                                data.getStarlineRates(), data.getStarlineChart());
                    }
                }
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<DataStarlineGameList> call, Throwable t) {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // The calling wallet history game method
    private void purseStatementMethod(DashboardActivity activity) {
        String mToken = SharPrefClass.getLoginToken(activity);
        if (mToken == null)
            return;

        Call<DataWalletHistory> call = ApiClass
                .getClient().walletStatement(mToken, "");
        call.enqueue(new Callback<DataWalletHistory>() {
            @Override
            public void onResponse(Call<DataWalletHistory> call,
                    Response<DataWalletHistory> response) {
                if (isFinishing())
                    return;
                if (response.isSuccessful()) {
                    DataWalletHistory dataWalletHistory = response.body();
                    if (dataWalletHistory != null && dataWalletHistory.getStatus().equalsIgnoreCase("success")) {
                        // Only the statement list inside the wallet history is passed on to
                        // WalletFragment.
                        WalletFragment.updateData(dataWalletHistory.getData().getStatement());
                    }
                }
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<DataWalletHistory> call, Throwable t) {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // Getting the GAME LIST data from server
    private void getGameListMethod(DashboardActivity activity) {
        String mToken = SharPrefClass.getLoginToken(activity);
        if (mToken == null)
            return;

        // Uses the same progressBar as getUserInfoMethod, so whichever of the two returns first
        // hides it for both.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Call<DataGameList> call = ApiClass.getClient().marketList(mToken, "");
        call.enqueue(new Callback<DataGameList>() {
            @Override
            public void onResponse(Call<DataGameList> call, Response<DataGameList> response) {
                if (isFinishing())
                    return;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (response.isSuccessful()) {
                    DataGameList dataGameList = response.body();
                    if (dataGameList != null) {
                        // Handles 505 the same way as getUserInfoMethod: either request can end
                        // the session on its own, and each one that reports it starts sign-in.
                        if (dataGameList.getCode() != null && dataGameList.getCode().equalsIgnoreCase("505")) {
                            SharPrefClass.clearSession(activity);
                            Toast.makeText(activity, dataGameList.getMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(activity, SignInActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        if (dataGameList.getStatus().equalsIgnoreCase("success")) {
                            // updateDataList runs before setupRecyclerView, which receives this
                            // activity; both run on each success, in this order.
                            DashboardFragment.updateDataList(dataGameList.getData());
                            DashboardFragment.setupRecyclerView(activity);
                        }

                    }
                } else {
                    // An HTTP error shows the same generic toast as in getUserInfoMethod and then
                    // still stops the indicator.
                    Toast.makeText(activity, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<DataGameList> call, Throwable t) {
                // After finish() the failure is ignored, leaving the progress bar and the
                // indicator as they are.
                if (isFinishing())
                    return;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Toast.makeText(activity, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
