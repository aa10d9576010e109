/*
 * Exercises sign-in and the dashboard end to end against the stub server, starting from the
 * launcher with no stored token. launch() signs the seeded user in through the real screens and
 * returns the dashboard once Home, page 2 of the view pager, lists its four markets. The tests
 * then drive the market rows, pull-to-refresh, the bottom bar, drawer and toolbar, the
 * connectivity service, the theme switch, logout and the support contacts. Started activities are
 * checked by popping Robolectric's queue with next(). Each expected intent is read exactly once,
 * and null means nothing was started.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.PassbookActivity;
import com.valnemex.matkaapp.activityclass.SignInActivity;
import com.valnemex.matkaapp.activityclass.TableActivity;
import com.valnemex.matkaapp.activityclass.TurnamentActivity;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.YourService;
import com.valnemex.matkaapp.util.ThemeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Sign-in and the dashboard, reached from the launcher against the stub server. */
@Config(qualifiers = "w400dp-h1600dp") // tall enough for Home to lay out all four market rows
public class DashboardTest extends AppTest {

    /**
     * The chat address the support actions must open: the server's chat number with a greeting
     * that carries the seeded user's name and number, URL-encoded.
     */
    private static final String WHATSAPP = "https://api.whatsapp.com/send?phone=+919800000001"
            + "&text=Hello+Sir%0AMy+Name+%3A+Ravi+Kumar%0AMy+Number+%3A+9876543210";

    /** The launcher without a token, then the sign-in screen it opens. */
    private SignInActivity openSignIn() {
        // With no stored token the launcher starts sign-in.
        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The queue is empty after that one intent, which proves only one screen was started.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        return Robolectric.buildActivity(SignInActivity.class, next).setup().get();
    }

    private static void type(SignInActivity a, String mobile, String mpin) {
        ((EditText) a.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.etMpin)).setText(mpin);
        // Clicked after both fields are set, because the screen validates them on the click.
        a.findViewById(R.id.btnLogin).performClick();
    }

    /** Signs in through the screens; returns the dashboard it opens once Home's markets are shown. */
    private DashboardActivity launch() {
        SignInActivity signIn = openSignIn();
        type(signIn, MOBILE, MPIN);
        // Sign-in finishes only after the server answers, so the test polls rather than checking
        // at once.
        waitFor(signIn::isFinishing);
        // Built from the intent sign-in started, so the dashboard receives whatever extras sign-in
        // passed.
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(signIn).getNextStartedActivity()).setup().get();
        // Waits for both the four market rows and the drawer's user name, since the tests read
        // both and either may arrive later.
        waitFor(() -> rows(a).getChildCount() == 4 && "Ravi Kumar".equals(text(a, R.id.userDName)));
        return a;
    }

    private static View page(DashboardActivity a, int position) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Reads the view of the fragment the adapter returns for that position. The tests use
        // index 2 for Home and its market list, and index 5 for the support page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static RecyclerView rows(DashboardActivity a) {
        return page(a, 2).findViewById(R.id.recyclerView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(DashboardActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void drawer(DashboardActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
    }

    /** The pull-to-refresh gesture: the listener the layout calls when the user swipes down. */
    private static void pullToRefresh(DashboardActivity a) {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_ref_lyt);
        try {
            // SwipeRefreshLayout keeps its listener in a private field with no getter, so
            // reflection reaches the same listener a swipe would call.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is set first, as a real swipe would, so a test can check afterwards that
            // the screen turns it off.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure, with the cause kept.
            throw new AssertionError(e);
        }
    }

    private static Intent next(DashboardActivity a) {
        // Each call removes one intent from the queue, so consecutive calls see consecutive
        // starts, and null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsTheServersMessageForAWrongMpin() {
        SignInActivity a = openSignIn();
        type(a, "", MPIN);
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        type(a, MOBILE, "");
        assertEquals("Please enter your MPIN", ShadowToast.getTextOfLatestToast());
        // settle runs pending work, so a request, had one been sent, would already have left a
        // token on the server.
        settle();
        assertNull(server.token(MOBILE)); // no call was made

        // A wrong MPIN does reach the server, and the server's own error text is shown as the
        // toast.
        type(a, MOBILE, "9999");
        waitFor(() -> "Invalid mobile number or MPIN".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A failed sign-in stores no token, so the next launch would still open sign-in.
        assertNull(SharPrefClass.getLoginToken(a));
    }

    @Test
    public void signInOpensTheLoadedDashboard() {
        DashboardActivity a = launch();
        // The token stored locally is exactly the one the server issued.
        assertEquals(server.token(MOBILE), SharPrefClass.getLoginToken(a));
        assertEquals("1000", text(a, R.id.toolbar_balance));
        assertEquals("9876543210", text(a, R.id.mobile_nav_num));
        View home = page(a, 2);
        assertEquals("Hello,  Ravi Kumar", text(home, R.id.user_name));
        assertEquals("Welcome! Results are declared 10 minutes after each session closes.", text(home, R.id.text_marque));
        // The bid limits shown are the same 10 and 5000 that the boards enforce.
        assertEquals("₹10", text(home, R.id.tv_min_bid));
        assertEquals("₹5000", text(home, R.id.tv_max_bid));
        assertEquals("+919800000001", text(home, R.id.whats_app_n));
        assertEquals("+919800000002", text(home, R.id.call_number));
        assertNull(next(a)); // the launcher opened sign-in once only
    }

    @Test
    public void marketRowsShowResultsAndStateAndOpenTheGameMenuOrTheClosedDialog() {
        DashboardActivity a = launch();
        RecyclerView list = rows(a);
        // Two running markets and two closed ones; the leading space is part of the shown text.
        String[] states = {" Running Now", " Running Now", " Closed For Today", " Closed For Today"};
        for (int i = 0; i < 4; i++) {
            assertEquals(states[i], text(list.getChildAt(i), R.id.marketOpen));
        }
        // Only market 102's open result is declared; stars stand for the parts still to come,
        // which pullToRefreshReloadsTheMarkets fills in.
        assertEquals("128-1*-***", text(list.getChildAt(1), R.id.eventNumber));

        list.getChildAt(0).performClick(); // before its open time: the open session is offered
        Intent game = next(a);
        assertEquals(TurnamentActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("101", game.getStringExtra(a.getString(R.string.game)));
        assertEquals("SUNRISE DAY", game.getStringExtra("market_name"));
        assertTrue(game.getBooleanExtra("open", false));
        list.getChildAt(1).performClick(); // open time past, close time ahead: close session only
        assertFalse(next(a).getBooleanExtra("open", true));

        list.getChildAt(2).performClick(); // close time past
        // A closed market opens a dialog named after it instead of the game menu.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("CITY EARLY", text(d.getWindow().getDecorView(), R.id.dialogGameName));
        assertNull(next(a));
        // Its OK button only dismisses the dialog.
        d.findViewById(R.id.dialogOkBtn).performClick();
        assertFalse(d.isShowing());
        list.getChildAt(3).performClick(); // not open today
        assertEquals("HOLIDAY BAZAR", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogGameName));

        // The chart button on a row opens the table screen with that market's chart address as an
        // extra.
        list.getChildAt(0).findViewById(R.id.chartTable).performClick();
        Intent chart = next(a);
        assertEquals(TableActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("https://example.com/chart/101", chart.getStringExtra(a.getString(R.string.chart)));
    }

    @Test
    public void marketTimesAreReadWhateverTheDeviceLanguage() {
        // The default locale is global to the JVM, so it is saved here and restored in finally for
        // the tests that follow.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // AM/PM markers other than the server's
        try {
            DashboardActivity a = launch();
            RecyclerView list = rows(a);
            list.getChildAt(1).performClick(); // open time past, close time ahead: close session only
            assertFalse(next(a).getBooleanExtra("open", true));
            list.getChildAt(2).performClick(); // close time past: the closed dialog, results ten minutes on
            assertNull(next(a));
            View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Both dialog times must parse with the US pattern, so they keep English AM/PM markers
            // under an Arabic default. The result time is the close time plus 10 minutes; for
            // example, 02:00 PM gives 02:10 PM.
            DateTimeFormatter hm = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
            assertEquals(LocalTime.parse(text(d, R.id.dialogCloseBid), hm).plusMinutes(10).format(hm),
                    text(d, R.id.dialogCloseResult));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void pullToRefreshReloadsTheMarkets() {
        DashboardActivity a = launch();
        // The close result 380 for market 102 is declared after the dashboard has loaded, so only
        // a reload can show it.
        server.declareResult("102", LocalDate.now(), null, "380");
        pullToRefresh(a);
        // After the reload, row 1's close pana reads 380 and the star in the middle becomes 1.
        waitFor(() -> "128-11-380".equals(text(rows(a).getChildAt(1), R.id.eventNumber)));
        // The spinner pullToRefresh turned on must be off once loading ends.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipe_ref_lyt)).isRefreshing());
    }

    @Test
    public void anUnknownTokenSignsOut() {
        // A token the server does not know, stored together with coins.
        SharPrefClass.setLoginToken(context, "stale-token");
        SharPrefClass.setCustomerCoins(context, "50");
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The server rejects the token, so the dashboard clears the session and finishes.
        waitFor(a::isFinishing);
        assertEquals(SignInActivity.class.getName(), next(a).getComponent().getClassName());
        assertNull(SharPrefClass.getLoginToken(a));
        // The coins are cleared as well as the token.
        assertNull(SharPrefClass.getCustomerCoins(a));
        assertEquals("Session expired, please sign in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomBarDrawerAndBackMoveBetweenSections() {
        DashboardActivity a = launch();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Bottom bar and drawer items select pager pages and set the toolbar title.
        a.findViewById(R.id.bidHistory).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("My Bids", text(a, R.id.toolbar_title));
        a.findViewById(R.id.nav_funds).performClick();
        assertEquals(3, pager.getCurrentItem());
        drawer(a, R.id.chat);
        assertEquals(5, pager.getCurrentItem());
        assertEquals("Support", text(a, R.id.toolbar_title));
        // Back from Support lands on Home, page 2, rather than on the page shown before.
        a.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.logo_section).getVisibility());
        // The bottom bar's passbook starts a separate activity, whereas the toolbar purse moves to
        // pager page 1.
        a.findViewById(R.id.nav_passbook).performClick();
        assertEquals(PassbookActivity.class.getName(), next(a).getComponent().getClassName());

        drawer(a, R.id.notifications);
        assertEquals("No new notifications", ShadowToast.getTextOfLatestToast());
        drawer(a, R.id.share_app);
        // Sharing goes through a chooser. The real ACTION_SEND intent sits in its EXTRA_INTENT,
        // with text ending in the store details for this package.
        Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + a.getPackageName()));
    }

    @Test
    public void offlineShowsTheBannerAndRefreshSaysSo() {
        DashboardActivity a = launch();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // This capabilities object is edited in place below, so removing or adding INTERNET
        // changes what the service sees on its next check.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // The dashboard started YourService. Robolectric only records the start, so the test
        // creates the service from that same intent.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(YourService.class.getName(), started.getComponent().getClassName());
        ServiceController<YourService> service = Robolectric.buildService(YourService.class, started).create();
        View banner = a.findViewById(R.id.dataConText);
        assertEquals(View.GONE, banner.getVisibility());

        shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // startCommand makes the service check the network again; the start ids 1 and 2 simply
        // differ.
        service.startCommand(0, 1);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // While offline, pull-to-refresh shows a toast rather than reloading.
        pullToRefresh(a);
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());

        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        service.startCommand(0, 2);
        waitFor(() -> banner.getVisibility() == View.GONE);

        // The connection goes and comes back while the screen stays open: the system tells the
        // running service's network callback.
        Network network = cm.getActiveNetwork();
        // The service has registered exactly one network callback.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // setNetworkCapabilities delivers the edited capabilities to registered callbacks. The
        // banner must follow them without another startCommand.
        shadowOf(cm).setNetworkCapabilities(network, caps);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        waitFor(() -> banner.getVisibility() == View.GONE);
        // Destroying the service must unregister its callback, leaving none.
        service.destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void toolbarPurseAndCoinsOpenThePassbookPage() {
        DashboardActivity a = launch();
        // settle lets the toolbar menu inflate and the coin title update before it is read.
        settle();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.purse).isVisible());
        assertEquals("1000", menu.findItem(R.id.coins).getTitle().toString());
        menu.performIdentifierAction(R.id.purse, 0);
        // The purse moves the pager to page 1, the passbook page, instead of starting
        // PassbookActivity.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Passbook", text(a, R.id.toolbar_title));
    }

    @Test
    public void themeSwitchStoresTheChoiceAndRecreates() {
        DashboardActivity a = launch();
        // The switch stores the yellow theme and recreates the dashboard; settle lets the
        // recreation run, so the old instance ends destroyed.
        a.findViewById(R.id.themeSwitch).performClick();
        assertTrue(ThemeHelper.isYellowTheme(a));
        settle();
        assertTrue(a.isDestroyed());
    }

    @Test
    public void logoutClearsTheSessionAndOpensSignIn() {
        DashboardActivity a = launch();
        a.findViewById(R.id.llLogout).performClick();
        // Logout asks first, and only the positive button clears the session.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertNull(SharPrefClass.getLoginToken(a));
        assertNull(SharPrefClass.getCustomerCoins(a));
        // The stored support contact is cleared as well as the token and coins.
        assertNull(SharPrefClass.getContact(a, SharPrefClass.KEY_WHATSAPP_NUMBER));
        assertEquals(SignInActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void supportActionsUseTheServersContacts() {
        DashboardActivity a = launch();
        View home = page(a, 2);
        // Home's chat and call items, and the bottom bar's support button, all use the contacts
        // the server sent.
        home.findViewById(R.id.whatsapp_item).performClick();
        assertEquals(WHATSAPP, next(a).getDataString());
        home.findViewById(R.id.call_item).performClick();
        Intent dial = next(a);
        // ACTION_DIAL only fills in the dialer; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919800000002", dial.getDataString());
        a.findViewById(R.id.nav_support).performClick();
        assertEquals(WHATSAPP, next(a).getDataString());

        View help = page(a, 5);
        assertEquals("+919800000002", text(help, R.id.phone_num_1));
        assertEquals("https://t.me/matka_support", text(help, R.id.phone_num_2));
        assertEquals("+919800000001", text(help, R.id.whats_app_num));
        assertEquals("support@example.com", text(help, R.id.emailId));
        help.findViewById(R.id.ll_phone_1).performClick();
        // The first phone row copies the number to the clipboard and confirms with a toast instead
        // of dialing.
        assertEquals("Number Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("+919800000002", context.getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());
        // The second row holds an address and opens it with ACTION_VIEW.
        help.findViewById(R.id.ll_phone_2).performClick();
        Intent link = next(a);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://t.me/matka_support", link.getDataString());
        help.findViewById(R.id.ll_whatsapp).performClick();
        assertEquals(WHATSAPP, next(a).getDataString());
        help.findViewById(R.id.ll_email).performClick();
        // Email also goes through a chooser; the recipient is the first EXTRA_EMAIL entry of the
        // wrapped intent.
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
