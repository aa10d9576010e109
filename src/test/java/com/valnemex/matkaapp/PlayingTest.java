/*
 * Drives the betting boards end to end. A test opens the game menu with the market's extras, taps
 * a game, builds the PlayingActivity from the intent the menu started, fills rows or fields, then
 * submits and confirms against the stub server. placed() checks that the board finished, that both
 * the server balance and the stored coins fell from 1000 by the total, and that the user's stored
 * bids, printed as "game type session openDigit/closeDigit/openPana/closePana points", match in
 * order. The server keeps every bid, so a test that places twice must also expect the earlier bids
 * and the running total.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.PlayingActivity;
import com.valnemex.matkaapp.activityclass.SLTurnamentActivity;
import com.valnemex.matkaapp.activityclass.TurnamentActivity;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataStarlineGameList;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The main-market boards (PlayingActivity, reached from TurnamentActivity) and the Starline menu. */
public class PlayingTest extends AppTest {

    @Before
    public void loadProfile() throws Exception {
        signIn();
        // The dashboard stores the balance and the bid limits the boards read.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The wait ends once the maximum bid amount is stored; the limit and balance checks later
        // read these stored values.
        waitFor(() -> SharPrefClass.getLimit(context, SharPrefClass.KEY_MAX_BID_AMOUNT) != null);
    }

    /** Opens the game menu as the home list does, taps a game and opens the board it starts. */
    private PlayingActivity board(String market, boolean open, Consumer<TurnamentActivity> tap) {
        // "open" false leaves only the CLOSE session on the boards, as closedSessionsAreRefused
        // checks.
        Intent i = new Intent(context, TurnamentActivity.class).putExtra(context.getString(R.string.game), market)
                .putExtra("market_name", "M" + market).putExtra("open", open);
        TurnamentActivity menu = Robolectric.buildActivity(TurnamentActivity.class, i).setup().get();
        // The lambda calls the menu's tap handlers with a null View; any other board it starts
        // must be consumed there, since next() takes the first intent not yet taken.
        tap.accept(menu);
        return next(menu);
    }

    private static PlayingActivity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // one.
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PlayingActivity.class, started).setup().get();
    }

    private static RecyclerView.ViewHolder row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // Robolectric views have no size, so measuring and laying out at 1000 by 4000 px makes the
        // list bind holders; unbound positions return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static void filter(Activity a, int digit) {
        // The filter's position is the digit itself: 4 selects jodis starting with 4 or panas
        // whose digit sum ends in 4.
        row(a, R.id.rvFilter, digit).itemView.performClick();
    }

    /** A board row's view: its digit's TextView is child 0, a points field child 1. */
    private static View cell(Activity a, int position, int child) {
        // Positions count rows of the current filter, so after filter(a, 6) position 0 is 123 on
        // the single pana board.
        return ((ViewGroup) row(a, R.id.recyclerView, position).itemView).getChildAt(child);
    }

    private static void type(Activity a, int position, String points) {
        ((EditText) cell(a, position, 1)).setText(points);
    }

    private static List<String> shown(Activity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount(); i++) {
            out.add(((TextView) cell(a, i, 0)).getText().toString());
        }
        return out;
    }

    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void add(Activity a, String first, String second) {
        text(a, R.id.etFirst, first);
        text(a, R.id.etSecond, second);
        a.findViewById(R.id.btnAdd).performClick();
    }

    private static void session(Activity a, String s) {
        Spinner sp = a.findViewById(R.id.sessionSpinner);
        // Selects by item text; if nothing matches, the selection stays as it was.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(s)) sp.setSelection(i);
    }

    /** Submits, confirms, and waits for the success dialog (or the server's refusal). */
    private static void submit(Activity a) {
        // Clearing old toasts lets the wait below treat any toast as a new refusal.
        ShadowToast.reset();
        a.findViewById(R.id.btnSubmit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog reuses the btnSubmit id; this second click is what sends the
        // bids.
        confirm.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk) != null);
    }

    /** Places the bids and checks that they are stored as listed and the balance fell by their total. */
    private void placed(Activity a, long total, String... bids) {
        submit(a);
        // OK on the success dialog finishes the board.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1000 - total, server.balance(MOBILE));
        assertEquals(String.valueOf(1000 - total), SharPrefClass.getCustomerCoins(context));
        List<String> stored = new ArrayList<>();
        // Empty fields print as nothing, so "/3//" is close digit 3 with the other three fields
        // empty.
        for (StubServer.Bid b : server.bids(MOBILE)) {
            stored.add(b.gameId() + " " + b.gameType() + " " + b.session() + " " + b.openDigit() + "/"
                    + b.closeDigit() + "/" + b.openPana() + "/" + b.closePana() + " " + b.points());
        }
        assertEquals(Arrays.asList(bids), stored);
    }

    @Test
    public void singleDigit() {
        PlayingActivity a = board("101", true, m -> m.singleDigit(null));
        // Rows 3 and 7 are digits 3 and 7, with 10 + 20 = 30 points; under CLOSE the digit goes in
        // the close field.
        type(a, 3, "10");
        type(a, 7, "20");
        session(a, "CLOSE");
        placed(a, 30, "101 single_digit Close /3// 10", "101 single_digit Close /7// 20");
    }

    @Test
    public void jodi() {
        PlayingActivity a = board("101", true, m -> m.jodiDigit(null));
        // Filter 4, row 7 is jodi 47, stored as 4/7; it survives the switch to filter 9, whose row
        // 0 gives 9/0.
        filter(a, 4);
        type(a, 7, "10");
        filter(a, 9);
        type(a, 0, "15");
        placed(a, 25, "101 jodi_digit Open 4/7// 10", "101 jodi_digit Open 9/0// 15");
    }

    @Test
    public void jodiBulk() {
        PlayingActivity a = board("101", true, m -> m.jodiDigitBulk(null));
        // Grid positions 12 and 3 are jodis 12 and 03; one 50-point value covers both, 2 × 50 =
        // 100. They are stored in grid order, not tap order.
        row(a, R.id.recyclerView, 12).itemView.performClick();
        row(a, R.id.recyclerView, 3).itemView.performClick();
        text(a, R.id.etPoints, "50");
        placed(a, 100, "101 jodi_digit Open 0/3// 50", "101 jodi_digit Open 1/2// 50");
    }

    @Test
    public void singlePana() {
        PlayingActivity a = board("101", true, m -> m.singlePana(null));
        // Filter 6 rows 0 and 1 are 123 and 150, both summing to 6; a single pana fills the open
        // pana field.
        filter(a, 6);
        type(a, 0, "10");
        type(a, 1, "20");
        placed(a, 30, "101 single_panna Open //123/ 10", "101 single_panna Open //150/ 20");
    }

    @Test
    public void doublePana() {
        PlayingActivity a = board("101", true, m -> m.doublePana(null));
        // With no filter tapped the list is digit 0's: row 0 is 118 and row 8 is 677 (sums 10 and
        // 20).
        type(a, 0, "10");
        type(a, 8, "10");
        session(a, "CLOSE");
        placed(a, 20, "101 double_panna Close ///118 10", "101 double_panna Close ///677 10");
    }

    @Test
    public void triplePana() {
        PlayingActivity a = board("101", true, m -> m.triplePana(null));
        // Before any filter, row 0 is 000, digit 0's only triple pana; after filter 5 it is 555,
        // which the expected list puts first.
        type(a, 0, "10");
        filter(a, 5);
        type(a, 0, "40");
        placed(a, 50, "101 triple_panna Open //555/ 40", "101 triple_panna Open //000/ 10");
    }

    @Test
    public void halfSangamAOnOpenAndBOnClose() {
        PlayingActivity a = board("101", true, m -> m.halfSangamA(null));
        text(a, R.id.etPoints, "10");
        // Each bid takes the 10 from etPoints; 123 with 4 is stored as open pana 123 and close
        // digit 4.
        add(a, "123", "4");
        add(a, "456", "7");
        placed(a, 20, "101 half_sangam Open /4/123/ 10", "101 half_sangam Open /7/456/ 10");

        // Market 102's open session has passed; B bets the open digit and the close pana.
        PlayingActivity b = board("102", false, m -> m.halfSangamB(null));
        text(b, R.id.etPoints, "30");
        // B takes the open digit first and the close pana second, stored under Close, the only
        // session of 102.
        add(b, "5", "690");
        add(b, "1", "678");
        // Two bids of 30 bring the running total to 20 + 60 = 80.
        placed(b, 80, "101 half_sangam Open /4/123/ 10", "101 half_sangam Open /7/456/ 10",
                "102 half_sangam Close 5///690 30", "102 half_sangam Close 1///678 30");
    }

    @Test
    public void fullSangam() {
        PlayingActivity a = board("101", true, m -> m.fullSangam(null));
        text(a, R.id.etPoints, "10");
        add(a, "123", "456");
        add(a, "137", "459");
        placed(a, 20, "101 full_sangam Open //123/456 10", "101 full_sangam Open //137/459 10");
    }

    @Test
    public void triplePanaBulk() {
        PlayingActivity a = board("101", true, m -> m.triplePanaBulk(null));
        // Grid positions 0 and 9 are 111 and 000; 25 each makes 50.
        row(a, R.id.recyclerView, 0).itemView.performClick();
        row(a, R.id.recyclerView, 9).itemView.performClick();
        text(a, R.id.etPoints, "25");
        placed(a, 50, "101 triple_panna Open //111/ 25", "101 triple_panna Open //000/ 25");
    }

    private SLTurnamentActivity starlineMenu(String id) throws Exception {
        // The Starline page sends the game id and its name, which is the draw time.
        String name = null;
        // Takes the draw's name from the list API; it stays null if the id is not listed.
        for (DataStarlineGameList.Data.StarlineGame g : ApiClass.getClient()
                .starlineList(SharPrefClass.getLoginToken(context), "").execute().body().getData().getStarlineGame()) {
            if (g.getId().equals(id)) name = g.getName();
        }
        Intent i = new Intent(context, SLTurnamentActivity.class)
                .putExtra(context.getString(R.string.game), id).putExtra("market_name", name);
        SLTurnamentActivity menu = Robolectric.buildActivity(SLTurnamentActivity.class, i).setup().get();
        assertEquals(name, ((TextView) menu.findViewById(R.id.toolbar_title)).getText().toString());
        return menu;
    }

    @Test
    public void starlineSinglePana() throws Exception {
        SLTurnamentActivity menu = starlineMenu("301");
        menu.findViewById(R.id.slSinglePana).performClick();
        PlayingActivity a = next(menu);
        filter(a, 6);
        // Filter 6 rows 2 and 11 are 169 and 790, digit sums 16.
        type(a, 2, "10");
        type(a, 11, "20");
        // A Starline bid has no session; its pana is in the open field.
        placed(a, 30, "301 single_panna  //169/ 10", "301 single_panna  //790/ 20");
        // family marks a bid as Starline on the server.
        assertEquals("starline", server.bids(MOBILE).get(0).family());
    }

    @Test
    public void limitsAndBalanceAreCheckedBeforeSending() {
        PlayingActivity a = board("101", true, m -> m.singleDigit(null));
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please add some bids", ShadowToast.getTextOfLatestToast());
        // 9 and 5001 are just outside 10 to 5000; each overwrites row 1, so only one bid exists.
        for (String p : new String[]{"9", "5001"}) {
            type(a, 1, p);
            a.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Minimum Bid Points 10 and Maximum Bid Points 5000", ShadowToast.getTextOfLatestToast());
        }
        // 600 + 401 = 1001, one over the 1000 balance; 600 + 400 = 1000 exactly passes and reaches
        // the confirmation.
        type(a, 1, "600");
        type(a, 2, "401");
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Insufficient points", ShadowToast.getTextOfLatestToast());
        type(a, 2, "400");
        a.findViewById(R.id.btnSubmit).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The confirmation is never accepted, so nothing reaches the server.
        assertEquals(0, server.bids(MOBILE).size());
        assertEquals(1000, server.balance(MOBILE));
    }

    @Test
    public void closedSessionsAreRefused() throws Exception {
        // Open session passed: only CLOSE is offered, also after a Half Sangam A tap.
        PlayingActivity a = board("102", false, m -> {
            m.halfSangamA(null);
            // Half Sangam A starts its own board; taking its intent here leaves the single pana
            // board for next().
            shadowOf(m).getNextStartedActivity();
            m.singlePana(null);
        });
        Spinner sp = a.findViewById(R.id.sessionSpinner);
        assertEquals(1, sp.getCount());
        assertEquals("CLOSE", sp.getSelectedItem());
        PlayingActivity running = board("101", true, m -> m.singleDigit(null));
        assertEquals(2, ((Spinner) running.findViewById(R.id.sessionSpinner)).getCount());

        // A jodi needs the open session; a closed market refuses Close bids; a past draw refuses all.
        PlayingActivity jodi = board("102", false, m -> m.jodiDigit(null));
        // Row 5, filter 0, is jodi 05; the board sends it, and the server refuses it by bid number
        // and market name.
        type(jodi, 5, "10");
        submit(jodi);
        assertEquals("Bid 1 refused: open session of RIVER NIGHT is closed", ShadowToast.getTextOfLatestToast());
        PlayingActivity closed = board("103", false, m -> m.singleDigit(null));
        type(closed, 5, "10");
        submit(closed);
        assertEquals("Bid 1 refused: betting for CITY EARLY is closed", ShadowToast.getTextOfLatestToast());
        SLTurnamentActivity menu = starlineMenu("303");
        menu.findViewById(R.id.slSingleDigit).performClick();
        PlayingActivity draw = next(menu);
        type(draw, 5, "10");
        submit(draw);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("draw is closed"));
        // None of the three refusals stored a bid or moved the balance.
        assertEquals(0, server.bids(MOBILE).size());
        assertEquals(1000, server.balance(MOBILE));
    }

    @Test
    public void eachBoardListsItsDigits() throws Exception {
        PlayingActivity sd = board("101", true, m -> m.singleDigit(null));
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), shown(sd));
        PlayingActivity jodi = board("101", true, m -> m.jodiDigit(null));
        filter(jodi, 4);
        assertEquals(Arrays.asList("40", "41", "42", "43", "44", "45", "46", "47", "48", "49"), shown(jodi));
        PlayingActivity sp = board("101", true, m -> m.singlePana(null));
        filter(sp, 0);
        // Each pana's digits sum to a number ending in 0, as in 1+2+7 = 10 and 3+8+9 = 20.
        assertEquals(Arrays.asList("127", "136", "145", "190", "235", "280", "370", "389", "460", "479", "569", "578"),
                shown(sp));
        PlayingActivity dp = board("101", true, m -> m.doublePana(null));
        filter(dp, 1);
        // Not numeric order: 100 (sum 1) follows 155 (sum 11).
        assertEquals(Arrays.asList("119", "155", "100", "227", "335", "344", "399", "588", "669"), shown(dp));
        PlayingActivity tp = board("101", true, m -> m.triplePana(null));
        filter(tp, 1);
        // 777 (sum 21) is the only triple pana for digit 1.
        assertEquals(Arrays.asList("777"), shown(tp));
        PlayingActivity tpBulk = board("101", true, m -> m.triplePanaBulk(null));
        assertEquals(Arrays.asList("111", "222", "333", "444", "555", "666", "777", "888", "999", "000"), shown(tpBulk));
        // A Jodi tap after Jodi Bulk gets the filtered list again, not the bulk grid.
        PlayingActivity bulkThenJodi = board("101", true, m -> {
            m.jodiDigitBulk(null);
            assertEquals(100, next(m).<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
            m.jodiDigit(null);
        });
        // Ten rows means the filtered Jodi list for digit 0, not the 100-item bulk grid.
        assertEquals(10, bulkThenJodi.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());

        // The Starline boards list the same digits and panas, by digit sum for the panas.
        SLTurnamentActivity menu = starlineMenu("302");
        int[] buttons = {R.id.slSingleDigit, R.id.slSinglePana, R.id.slDoublePana, R.id.slTriplePana};
        int[] counts = {10, 12, 9, 1};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            PlayingActivity b = next(menu);
            // Each pana board gets filter 0, where single, double and triple panas number 12, 9
            // and 1, as on the main boards.
            if (i > 0) filter(b, 0);
            assertEquals(counts[i], shown(b).size());
        }
    }
}
