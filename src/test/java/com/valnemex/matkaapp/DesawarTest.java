/*
 * Drives the Desawar screens end to end against the stub server. A dashboard tab opens a menu, and
 * each menu button starts one of four board activities. Each board stages bids and submits them,
 * and the tests then read both the stored balance and the bids the server recorded. The helpers
 * build a board from the extras the menu sends, find views by their visible text, and step through
 * the confirmation and success dialogs. The boards share the balance kept by SharPrefClass, so
 * within one test each board starts from what the previous one left.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.DesawarBPActivity;
import com.valnemex.matkaapp.activityclass.DesawarDigitBasedJodiActivity;
import com.valnemex.matkaapp.activityclass.DesawarGroupJodiActivity;
import com.valnemex.matkaapp.activityclass.DesawarJodiBulkActivity;
import com.valnemex.matkaapp.activityclass.DesawarTurnaActivity;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.fragment.DisawarFragment;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** The Desawar game menu and its four boards, on the stub server. */
public class DesawarTest extends AppTest {

    /** Signs in and stores the balance and bid limits as DashboardActivity does from the profile. */
    private void signInWithProfile() throws Exception {
        // Every board built later reads these stored values, so a balance of 1000 and limits of 10
        // to 5000 are the base of all the arithmetic in the tests below.
        signIn();
        SharPrefClass.setCustomerCoins(context, "1000");
        SharPrefClass.setLimit(context, SharPrefClass.KEY_MIN_BID_AMOUNT, "10");
        SharPrefClass.setLimit(context, SharPrefClass.KEY_MAX_BID_AMOUNT, "5000");
    }

    /** The board as DesawarTurnaActivity opens it. */
    private <T extends Activity> T board(Class<T> screen, String game, int code) {
        // games and market_name are always set; the menu test asserts the same pair, so a board
        // opened here sees what a tap on the menu would give it.
        Intent intent = new Intent(context, screen).putExtra("games", game).putExtra("market_name", "GALI");
        // Only a positive code is attached, so passing 0 builds the bulk, group and digit-based
        // boards without the game_name extra, the way the menu starts them (the menu test reads
        // the default -1 for those).
        if (code > 0) intent.putExtra(context.getString(R.string.game_name), code);
        // setup() runs create, start and resume, so the board's views exist and its startup work
        // has been posted by the time it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case,
        // anywhere in the window.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked; if nothing matches, get(0) throws, which fails the test at
        // that step.
        found.get(0).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a view on the screen (a snackbar, say) shows the text. */
    private static boolean shows(Activity activity, String text) {
        // Snackbars and other posted UI attach only once the main looper runs their messages, so
        // the looper is drained before searching.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Confirms in the bid confirmation dialog, if the board has one, and waits for the success dialog. */
    private void submit(Activity activity, boolean confirm) {
        click(activity, "Submit");
        // Only the left/right/jodi and bulk boards pass true; the group and digit-based boards
        // submit without a confirmation dialog.
        if (confirm) ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // The reply arrives asynchronously, so the test waits for a dialog that carries btnOk,
        // which marks the success dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Dismissing the success dialog closes the board, and that is how the test knows the
        // submission completed.
        assertTrue(activity.isFinishing());
    }

    /** What the server holds as "type left right points" per bid. */
    private List<String> placed() {
        List<String> out = new ArrayList<>();
        for (StubServer.Bid b : server.bids(MOBILE)) {
            // A bid with no right digit leaves that field empty, which gives two spaces, as in
            // "left_digit 5  10"; a right-digit bid has the double space before its digit instead.
            out.add(b.gameType() + " " + b.leftDigit() + " " + b.rightDigit() + " " + b.points());
        }
        return out;
    }

    @Test
    public void theDesawarTabOpensTheMenuWhichOpensEachBoard() throws Exception {
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(4);
        // The pager was moved to page 4 just above; this list's rows load from the server, hence
        // the wait.
        RecyclerView list = dashboard.findViewById(R.id.recy_s_l);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent opened;
        // Started intents are drained one by one until the one for DesawarTurnaActivity appears,
        // so other screens the dashboard starts on the way do not break the test.
        do {
            opened = shadowOf(dashboard).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(DesawarTurnaActivity.class.getName()));

        // The menu is built from the captured intent, so it receives exactly the extras the
        // dashboard row sent.
        DesawarTurnaActivity menu = Robolectric.buildActivity(DesawarTurnaActivity.class, opened).setup().get();
        assertEquals("GALI", text(menu, R.id.toolbar_title));
        assertEquals("1000", text(menu, R.id.wallet_bal));
        String[] buttons = {"Left Digit", "Right Digit", "Jodi Digit", "Jodi Bulk", "Group Jodi", "Digit Based Jodi"};
        Class<?>[] screens = {DesawarBPActivity.class, DesawarBPActivity.class, DesawarBPActivity.class,
                DesawarJodiBulkActivity.class, DesawarGroupJodiActivity.class, DesawarDigitBasedJodiActivity.class};
        // -1 stands for no extra: getIntExtra returns its default of -1 when the key is absent, so
        // the last three buttons must send no game code.
        int[] codes = {12, 13, 14, -1, -1, -1};
        for (int i = 0; i < buttons.length; i++) {
            // A click starts the board without closing the menu, and getNextStartedActivity hands
            // back that intent, so one menu serves all six buttons.
            click(menu, buttons[i]);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("201", next.getStringExtra("games"));
            assertEquals("GALI", next.getStringExtra("market_name"));
            assertEquals(codes[i], next.getIntExtra(menu.getString(R.string.game_name), -1));
        }
    }

    @Test
    public void leftRightAndJodiBoardsPlaceTheirBids() throws Exception {
        signInWithProfile();
        // Each row is a board code and two entries: code 12 is Left Digit, 13 is Right Digit and
        // 14 is Jodi Digit, matching the pairs in the menu test.
        String[][] entries = {{"12", "5", "3"}, {"13", "7", "0"}, {"14", "47", "05"}};
        for (String[] e : entries) {
            DesawarBPActivity activity = board(DesawarBPActivity.class, "201", Integer.parseInt(e[0]));
            // Each pass types a digit and 10 points and stages them; nothing reaches the server
            // before submit.
            for (int i = 1; i <= 2; i++) {
                type(activity, R.id.input_d, e[i]);
                type(activity, R.id.edit_text_coins, "10");
                activity.findViewById(R.id.btn_proceed).performClick();
            }
            assertEquals("2", text(activity, R.id.tv_total_bids));
            submit(activity, true);
        }
        // Each board stores the balance its coins item shows, and the next board starts from it.
        assertEquals("940", SharPrefClass.getCustomerCoins(context));
        // Three boards of two bids at 10 each: 1000 - 60 = 940.
        assertEquals(940, server.balance(MOBILE));
        // The server keeps bids in the order they were placed: a left digit carries only a left
        // value, a right digit only a right one, and jodi 47 splits into 4 and 7.
        assertEquals(List.of("left_digit 5  10", "left_digit 3  10", "right_digit  7 10", "right_digit  0 10",
                "jodi_digit 4 7 10", "jodi_digit 0 5 10"), placed());
    }

    @Test
    public void jodiBoardTakesTypedDigitsWhateverTheDeviceLanguage() throws Exception {
        signInWithProfile();
        // Locale.setDefault changes the whole JVM, so the old default is saved and restored in
        // finally; otherwise every later test would run under this locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a language with its own digits
        try {
            DesawarBPActivity activity = board(DesawarBPActivity.class, "201", 14);
            type(activity, R.id.input_d, "47");
            type(activity, R.id.edit_text_coins, "10");
            activity.findViewById(R.id.btn_proceed).performClick();
            // A count of 1 shows that "47" was read as a jodi even though the default locale
            // writes numbers with other digits.
            assertEquals("1", text(activity, R.id.tv_total_bids));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aDesawarListReplyAfterTheDashboardIsGoneIsDropped() throws Exception {
        signIn();
        // The controller is kept, not just the activity, so the test can drive the dashboard's
        // lifecycle down to destroy.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The initial loads finish first, so the only call left pending is the one started below.
        settle();
        // A backend that takes the refresh call and holds it unanswered until the dashboard is gone.
        try (ServerSocket held = new ServerSocket(0)) {
            // ServerSocket(0) took a free port; pointing the static base URL at it routes the next
            // API call to a socket that never answers.
            ApiClass.baseUrl = "http://localhost:" + held.getLocalPort() + "/";
            DisawarFragment.recall();
            // accept blocks until the refresh started by recall() connects, so the dashboard is
            // torn down only while that call is in flight.
            Socket call = held.accept();
            // pause, stop and destroy follow the order in which Android tears an activity down.
            dashboard.pause().stop().destroy();
            // Closing the accepted socket makes the pending call fail at once instead of waiting.
            call.close();
        }
        settle(); // the failed refresh reaches the detached fragment, which drops it
        // The test passes if the late failure is delivered without throwing; the assertion only
        // confirms that the dashboard really was destroyed.
        assertTrue(dashboard.get().isDestroyed());
    }

    @Test
    public void jodiBulkAddsEachJodiAsTypedAndPlacesThem() throws Exception {
        signInWithProfile();
        DesawarJodiBulkActivity activity = board(DesawarJodiBulkActivity.class, "201", 0);
        type(activity, R.id.etPoints, "25");
        // Each two-digit entry is staged as it is typed, with no add button, so the next setText
        // adds 90 after 47.
        type(activity, R.id.input_jodi, "47");
        type(activity, R.id.input_jodi, "90");
        assertEquals("2", text(activity, R.id.tv_total_bids));
        // The shown wallet drops during staging, 1000 - 2 × 25 = 950, before the server has seen
        // anything.
        assertEquals("950", text(activity, R.id.wallet_bal));
        submit(activity, true);
        assertEquals(950, server.balance(MOBILE));
        assertEquals("950", SharPrefClass.getCustomerCoins(context));
        // Each jodi is split into left and right digits: 47 into 4 and 7, and 90 into 9 and 0.
        assertEquals(List.of("jodi_digit 4 7 25", "jodi_digit 9 0 25"), placed());
    }

    @Test
    public void groupJodiPlacesTheFamilyOfAJodi() throws Exception {
        signInWithProfile();
        DesawarGroupJodiActivity activity = board(DesawarGroupJodiActivity.class, "201", 0);
        type(activity, R.id.etJodi, "55");
        type(activity, R.id.etPoints, "10");
        // One Add stages the whole family of 55, four rows of 10 points each.
        click(activity, "Add");
        assertEquals("4", text(activity, R.id.tv_total_bids));
        // The first staged row (55) is removed by its cross button.
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() > 0);
        // Rows are laid out asynchronously, so the wait ensures row 0 exists before its cross
        // button is tapped.
        rows.getChildAt(0).findViewById(R.id.crossBtn).performClick();
        // Four rows of 10, less the removed one, leave 30.
        assertEquals("30", text(activity, R.id.tv_total_points));
        submit(activity, false);
        // 1000 - 30 = 970; the three rows left are 50, 05 and 00, placed in that order.
        assertEquals(970, server.balance(MOBILE));
        assertEquals(List.of("jodi_digit 5 0 10", "jodi_digit 0 5 10", "jodi_digit 0 0 10"), placed());
    }

    @Test
    public void digitBasedJodiPlacesEveryPairOfTheDigits() throws Exception {
        signInWithProfile();
        DesawarDigitBasedJodiActivity activity = board(DesawarDigitBasedJodiActivity.class, "201", 0);
        // Each typed digit pairs with every typed digit, itself included, so two digits make 2 × 2
        // = 4 jodis.
        type(activity, R.id.etDigits, "12");
        type(activity, R.id.etPoints, "20");
        click(activity, "Add");
        // 4 jodis × 20 points = 80, so the balance after submit is 1000 - 80 = 920.
        assertEquals("80", text(activity, R.id.tv_total_points));
        submit(activity, false);
        assertEquals(920, server.balance(MOBILE));
        List<String> bids = placed();
        // sort(null) uses natural String order, so the check holds whatever order the board places
        // the pairs in.
        bids.sort(null);
        assertEquals(List.of("jodi_digit 1 1 20", "jodi_digit 1 2 20", "jodi_digit 2 1 20", "jodi_digit 2 2 20"), bids);
    }

    @Test
    public void refusedBidsLeaveTheBalance() throws Exception {
        signInWithProfile();
        // A game whose betting time has passed: the server refuses and the board shows why.
        DesawarBPActivity closed = board(DesawarBPActivity.class, "202", 14);
        type(closed, R.id.input_d, "12");
        type(closed, R.id.edit_text_coins, "10");
        closed.findViewById(R.id.btn_proceed).performClick();
        click(closed, "Submit");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // The refusal comes back asynchronously, so the test waits for the toast instead of
        // reading it at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bid 1 refused: betting for DESAWAR is closed", ShadowToast.getTextOfLatestToast());

        // Below the minimum: the left/right/jodi board refuses before staging.
        DesawarBPActivity small = board(DesawarBPActivity.class, "201", 12);
        type(small, R.id.input_d, "4");
        type(small, R.id.edit_text_coins, "5");
        small.findViewById(R.id.btn_proceed).performClick();
        // 5 is below the minimum of 10, so the board shows the limits and stages nothing, and the
        // wallet stays at 1000.
        assertTrue(shows(small, "Min: 10 Max: 5000"));
        assertEquals("1000", text(small, R.id.wallet_bal));

        // Group jodi checks the limits of its header before staging.
        SharPrefClass.setCustomerCoins(context, "99999");
        // The raised stored balance keeps the balance check out of the way, so only the 5000 limit
        // can refuse 5001; the reset keeps an earlier toast from satisfying the check.
        ShadowToast.reset();
        DesawarGroupJodiActivity big = board(DesawarGroupJodiActivity.class, "201", 0);
        type(big, R.id.etJodi, "12");
        type(big, R.id.etPoints, "5001");
        click(big, "Add");
        assertEquals("Minimum Bid Points 10 and Maximum Bid Points 5000", ShadowToast.getTextOfLatestToast());

        // Submit is off while the bids are on their way, and on again after the server refuses.
        ShadowToast.reset();
        // Game 202 again makes the server refuse, so the button can be seen both while the call is
        // out and after the refusal.
        DesawarGroupJodiActivity late = board(DesawarGroupJodiActivity.class, "202", 0);
        type(late, R.id.etJodi, "12");
        type(late, R.id.etPoints, "10");
        click(late, "Add");
        click(late, "Submit");
        View submit = late.findViewById(R.id.btnSubmit);
        // This is checked straight after the tap, before the looper delivers the reply.
        assertFalse(submit.isEnabled());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bid 1 refused: betting for DESAWAR is closed", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());

        // A stored balance above the server's: the server refuses the total.
        ShadowToast.reset();
        // The stored 99999 passes the board's own check; two digits give 4 jodis × 300 = 1200,
        // which only the server's balance of 1000 refuses.
        DesawarDigitBasedJodiActivity stale = board(DesawarDigitBasedJodiActivity.class, "201", 0);
        type(stale, R.id.etDigits, "12");
        type(stale, R.id.etPoints, "300");
        click(stale, "Add");
        click(stale, "Submit");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Insufficient balance: bids total 1200, balance 1000", ShadowToast.getTextOfLatestToast());

        // The board's own balance check, against the stored balance.
        SharPrefClass.setCustomerCoins(context, "1000");
        ShadowToast.reset();
        // With the stored balance back at 1000, "123" gives 3 × 3 = 9 jodis × 200 = 1800, so the
        // board refuses on Add before any call is made.
        DesawarDigitBasedJodiActivity shortOf = board(DesawarDigitBasedJodiActivity.class, "201", 0);
        type(shortOf, R.id.etDigits, "123");
        type(shortOf, R.id.etPoints, "200");
        click(shortOf, "Add");
        assertEquals("Insufficient points", ShadowToast.getTextOfLatestToast());

        // None of the refusals above charged the balance or recorded a bid on the server.
        assertEquals(1000, server.balance(MOBILE));
        assertTrue(server.bids(MOBILE).isEmpty());
    }
}
