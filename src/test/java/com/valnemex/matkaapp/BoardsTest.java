/*
 * Drives each bulk or pana board of market 101 through the app's real screens against the stub
 * server, then checks the staged totals, the wallet shown, the server's balance and the exact
 * digits or panas stored. Every test starts signed in with 1000 coins and per-bid limits of 10 to
 * 5000. It reaches its board through board(), stages bids with add() and remove(), and submits
 * through one of two flows: the DialogUtility dialog or the MBSFragment sheet. stored() reads the
 * bids back in sending order, so each expected list is a worked example of that board's pana rule.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.TurnamentActivity;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The bulk and pana boards of a main market, opened from the market's game menu, and their
 * pana rules against worked examples.
 */
public class BoardsTest extends AppTest {

    @Before
    public void signedInWithStatus() throws Exception {
        // Written after signIn so the stored coins and limits are in place before any test builds
        // a board.
        signIn();
        // What the dashboard's customerStatus stores for the seeded user.
        SharPrefClass.setCustomerCoins(context, "1000");
        SharPrefClass.setLimit(context, SharPrefClass.KEY_MIN_BID_AMOUNT, "10");
        SharPrefClass.setLimit(context, SharPrefClass.KEY_MAX_BID_AMOUNT, "5000");
    }

    /** Opens market 101 (open session running) as Home does, taps the game's button, opens that board. */
    private AppCompatActivity board(String game) throws Exception {
        // With "open" true the board places open-session bids, which stored() later requires of
        // every bid.
        Intent menu = new Intent(context, TurnamentActivity.class)
                .putExtra(context.getString(R.string.game), "101")
                .putExtra("market_name", "SUNRISE DAY").putExtra("open", true);
        // setup() runs create, start and resume, so the menu's buttons exist before the search
        // below.
        Activity turnament = Robolectric.buildActivity(TurnamentActivity.class, menu).setup().get();
        // button returns null when no Button carries exactly that text, so a wrong game label
        // fails here with a NullPointerException.
        button(turnament.getWindow().getDecorView(), game).performClick();
        // The click only records the board's intent and does not launch it. The test reads the
        // intent back and builds the activity itself, keeping the menu's extras.
        Intent next = shadowOf(turnament).getNextStartedActivity();
        // asSubclass fails at once if the menu started something other than an AppCompatActivity,
        // which confirmInSheet needs for its fragment manager.
        Class<? extends AppCompatActivity> cls =
                Class.forName(next.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Searches the view tree depth first for the first Button whose text equals the given text. A
     * view that is not a ViewGroup ends the loop immediately, and null means nothing below v
     * matched.
     */
    private static View button(View v, String text) {
        // contentEquals compares characters against the CharSequence directly, so styled button
        // text still matches.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = button(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Types each (field id, text) pair, then clicks the button. */
    private static void add(Activity a, int buttonId, Object... fieldsAndTexts) {
        // Arguments come in (Integer id, String text) pairs. An odd count runs past the end of the
        // array, and a wrong type fails the casts. With no pairs, as for the digit cards, only the
        // click happens.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
        // Clicked only after every field is filled, because the board reads the fields when the
        // button fires.
        a.findViewById(buttonId).performClick();
    }

    /** The texts of the views, joined with spaces. */
    private static String text(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        // The space is added only once the builder holds something, so "24 240" has no leading
        // space. If the first view's text is empty, the space before the second is dropped too.
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        return sb.toString();
    }

    /** Taps the cross of a staged row. */
    private static void remove(Activity a, int listId, int row) {
        RecyclerView rv = a.findViewById(listId);
        // Scrolling alone creates no holder. The explicit measure and layout at a fixed 1000 by
        // 2000 lay out the scrolled-to row; without them findViewHolderForAdapterPosition returns
        // null and the click throws.
        rv.scrollToPosition(row);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.crossBtn).performClick();
    }

    /** Confirms in the DialogUtility dialog, then taps OK in the success dialog. */
    private static void confirmInDialog(Activity a) {
        // The latest dialog is the board's confirmation, and its submit sends the bids. The
        // success dialog only appears once the server replies.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        okInSuccessDialog(a);
    }

    /** Confirms in the MBSFragment sheet, which closes. */
    private static void confirmInSheet(AppCompatActivity a) {
        // Showing the sheet is a fragment transaction run on the main looper. It is idled before
        // the lookup by tag, or findFragmentByTag would return null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MBSFragment");
        sheet.getDialog().findViewById(R.id.mbsConfirmBtn).performClick();
        // Idled again so the dismissal runs. The check then accepts either a dialog that is gone
        // or one that is only hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.getDialog() == null || !sheet.getDialog().isShowing());
    }

    /** Waits for the success dialog and taps OK, which closes the board. */
    private static void okInSuccessDialog(Activity a) {
        // Polled because the success dialog is shown only after the server call returns. Until
        // then the latest dialog is the confirmation, which has no btnOk.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(a.isFinishing());
    }

    /** Waits for the "submitted" toast with which the board closes. */
    private static void closedWithToast(Activity a) {
        // The board finishes only when the server accepts the bids, so the toast is checked after
        // the wait.
        waitFor(a::isFinishing);
        assertEquals("Bids submitted successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The digits or panas the server stored for market 101's open session, in the order sent. */
    private List<String> stored() {
        List<String> out = new ArrayList<>();
        for (StubServer.Bid b : server.bids(MOBILE)) {
            // Every bid must belong to market 101's open session, matching the extras board()
            // passes.
            assertEquals("101 Open", b.gameId() + " " + b.session());
            // Single digit bids carry their value in openDigit; every pana game carries it in
            // openPana.
            out.add(b.gameType().equals("single_digit") ? b.openDigit() : b.openPana());
        }
        return out;
    }

    @Test
    public void singleDigitBulkTogglesCardsAndSubmits() throws Exception {
        // Only the local coins drop to 100; the server still holds 1000. That is why the balance
        // after submitting is 1000 - 80 = 920.
        SharPrefClass.setCustomerCoins(context, "100");
        AppCompatActivity a = board("Single Digit Bulk");
        // With coins 100 and points 40: 1, 2, then 3 is refused, 1 again is removed.
        add(a, R.id.card1, R.id.etPoints, "40");
        add(a, R.id.card2);
        add(a, R.id.card3);
        assertEquals("Insufficient points", ShadowToast.getTextOfLatestToast());
        // After the refusal the wallet still shows 100 - 80 = 20, so the refused card changed
        // nothing.
        assertEquals("20", text(a, R.id.wallet_bal));
        // Tapping card 1 again unstages it and brings the wallet back to 60. That frees room for
        // card 3, which returns the wallet to 20.
        add(a, R.id.card1);
        add(a, R.id.card3);
        assertEquals("2 80 20", text(a, R.id.tv_total_bids, R.id.tv_total_points, R.id.wallet_bal));
        a.findViewById(R.id.btnSubmit).performClick();
        confirmInDialog(a);
        assertEquals(920, server.balance(MOBILE));
        // Sorted because the sending order of toggled cards is not part of the assertion.
        List<String> digits = stored();
        digits.sort(null);
        assertEquals(List.of("2", "3"), digits);
    }

    @Test
    public void singlePanaBulkStagesTwelvePanasPerDigit() throws Exception {
        AppCompatActivity a = board("Single Pana Bulk");
        ViewGroup grid = a.findViewById(R.id.gridLayout);
        ((EditText) a.findViewById(R.id.etPoints)).setText("10");
        // Each digit stages 12 single panas at 10 points, so two digits give 24 bids and 240
        // points.
        button(grid, "6").performClick();
        button(grid, "0").performClick();
        assertEquals("24 240", text(a, R.id.tv_total_bids, R.id.tv_total_points));
        // One row fewer leaves 23 bids, 230 points and a wallet of 1000 - 230 = 770, which the
        // server's balance then matches.
        remove(a, R.id.recyclerView, 0);
        assertEquals("23 230 770", text(a, R.id.tv_total_bids, R.id.tv_total_points, R.id.wallet_bal));
        a.findViewById(R.id.btnSubmit).performClick();
        confirmInDialog(a);
        assertEquals(770, server.balance(MOBILE));
        // Digit 6 less its first pana 123, removed above, then digit 0.
        assertEquals(List.of("150", "169", "178", "240", "259", "268", "349", "358", "367", "457", "790",
                "127", "136", "145", "190", "235", "280", "370", "389", "460", "479", "569", "578"), stored());
    }

    @Test
    public void doublePanaBulkStagesNinePanasPerDigit() throws Exception {
        AppCompatActivity a = board("Double Pana Bulk");
        ViewGroup grid = a.findViewById(R.id.gridLayout);
        ((EditText) a.findViewById(R.id.etPoints)).setText("10");
        // Each digit stages nine double panas, so 18 bids at 10 points cost 180 and the balance
        // ends at 820.
        button(grid, "0").performClick();
        button(grid, "1").performClick();
        a.findViewById(R.id.btnSubmit).performClick();
        confirmInDialog(a);
        assertEquals(820, server.balance(MOBILE));
        assertEquals(List.of("118", "226", "244", "299", "334", "488", "550", "668", "677",
                "100", "119", "155", "227", "335", "344", "399", "588", "669"), stored());
    }

    @Test
    public void spDpTpStagesTheCheckedKindsOfADigit() throws Exception {
        AppCompatActivity a = board("SP DP TP");
        // Each click toggles a checkbox, so these three clicks check SP, DP and TP.
        a.findViewById(R.id.cbSP).performClick();
        a.findViewById(R.id.cbDP).performClick();
        a.findViewById(R.id.cbTP).performClick();
        // Digit 1 with all three kinds stages 12 single, 9 double and 1 triple pana: 22 rows.
        add(a, R.id.btnSubmit, R.id.etDigits, "1", R.id.etPoints, "10");
        assertEquals("22", text(a, R.id.totalBids));
        // Clicking SP and DP again unchecks them, so digit 0 stages only its triple pana 000.
        a.findViewById(R.id.cbSP).performClick();
        a.findViewById(R.id.cbDP).performClick();
        add(a, R.id.btnSubmit, R.id.etDigits, "0", R.id.etPoints, "10");
        // With TP unchecked as well, no kind is left, so digit 5 is refused with the toast below
        // and adds nothing.
        a.findViewById(R.id.cbTP).performClick();
        add(a, R.id.btnSubmit, R.id.etDigits, "5", R.id.etPoints, "10");
        assertEquals("No valid Pana found for this digit", ShadowToast.getTextOfLatestToast());
        // Removing row 0, the first single pana of digit 1, leaves 22 bids, so the balance is 1000
        // - 220 = 780.
        remove(a, R.id.rvBids, 0);
        a.findViewById(R.id.btnSubmitGame).performClick();
        confirmInDialog(a);
        assertEquals(780, server.balance(MOBILE));
        List<String> panas = stored();
        assertEquals(22, panas.size());
        // The last 11 entries are digit 1's nine double panas, its triple 777 and digit 0's 000.
        // The first 11 are the remaining single panas of 1, which are not listed.
        assertEquals(List.of("119", "155", "100", "227", "335", "344", "399", "588", "669", "777", "000"),
                panas.subList(11, 22));
    }

    @Test
    public void panelGroupStagesTheFamilyOfAPana() throws Exception {
        AppCompatActivity a = board("Panel Group");
        // Each accepted pana stages its whole group: 8 rows for 123, 10 for 150 and 6 for 112,
        // which is 24 in all. Entering 555 therefore adds nothing to the count.
        for (String pana : new String[]{"123", "150", "555", "112"}) {
            add(a, R.id.btnAdd, R.id.etPana, pana, R.id.etPoints, "10");
        }
        // A two-digit pana is refused before any row is staged.
        add(a, R.id.btnAdd, R.id.etPana, "12", R.id.etPoints, "10");
        assertEquals("Please enter 3 digit Pana", ShadowToast.getTextOfLatestToast());
        // Row 0 is pana 123 itself, which is why the expected list starts at 128.
        remove(a, R.id.recyclerView, 0);
        assertEquals("23 230 770", text(a, R.id.tv_total_bids, R.id.tv_total_points, R.id.wallet_bal));
        a.findViewById(R.id.btnSubmit).performClick();
        // This board confirms in the MBSFragment sheet and closes with a toast rather than a
        // success dialog.
        confirmInSheet(a);
        closedWithToast(a);
        assertEquals(770, server.balance(MOBILE));
        assertEquals(List.of("128", "137", "178", "236", "268", "367", "678",
                "150", "155", "100", "560", "556", "600", "555", "550", "500", "000",
                "112", "117", "126", "167", "266", "667"), stored());
    }

    @Test
    public void choicePanaStagesTheCheckedKindsOfItsDigits() throws Exception {
        AppCompatActivity a = board("Choice Pana");
        a.findViewById(R.id.cbSP).performClick();
        a.findViewById(R.id.cbDP).performClick();
        a.findViewById(R.id.cbTP).performClick();
        // "12" has no third character, so substring(2) leaves the right digit empty. The entries
        // stage 10, 10 and 4 rows; for 1, 2 and 3 that is one single, six double and three triple
        // panas.
        for (String d : new String[]{"123", "105", "12"}) {
            add(a, R.id.btnSubmit, R.id.etLeftDigit, d.substring(0, 1), R.id.etMiddleDigit, d.substring(1, 2),
                    R.id.etRightDigit, d.substring(2), R.id.etPoints, "10");
        }
        // Index 23 is the last of the 24 staged rows, the fourth one staged for "12".
        remove(a, R.id.rvBids, 23);
        a.findViewById(R.id.btnSubmitGame).performClick();
        confirmInSheet(a);
        // Unlike the other sheet boards, this one ends in the success dialog.
        okInSuccessDialog(a);
        assertEquals(770, server.balance(MOBILE));
        assertEquals(List.of("123", "112", "113", "122", "223", "133", "233", "111", "222", "333",
                "150", "110", "115", "100", "500", "155", "550", "111", "000", "555",
                "112", "122", "111"), stored());
    }

    @Test
    public void spMotorStagesEveryPanaOfThreeDifferentDigits() throws Exception {
        AppCompatActivity a = board("SP Motor");
        // Each entry stages every pana of three different digits taken from it: four from "1234",
        // four from "1230", and one from "1123", whose unique digits are 1, 2 and 3. That makes 9
        // bids.
        for (String d : new String[]{"1234", "1230", "1123"}) {
            add(a, R.id.btnAdd, R.id.etDigits, d, R.id.etPoints, "10");
        }
        // "112" has only two unique digits, so it is refused.
        add(a, R.id.btnAdd, R.id.etDigits, "112", R.id.etPoints, "10");
        assertEquals("Minimum 3 unique digits required for SP Motor", ShadowToast.getTextOfLatestToast());
        // The per-bid limits 10..5000 are inclusive.
        add(a, R.id.btnAdd, R.id.etDigits, "123", R.id.etPoints, "9");
        assertEquals("Minimum Bid Points 10 and Maximum Bid Points 5000", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion can only pass on a new toast, not the one left by the
        // 9-point attempt.
        ShadowToast.reset();
        add(a, R.id.btnAdd, R.id.etDigits, "123", R.id.etPoints, "5001");
        assertEquals("Minimum Bid Points 10 and Maximum Bid Points 5000", ShadowToast.getTextOfLatestToast());
        // Neither refused entry was staged. The 9 bids at 10 points bring the balance to 910.
        assertEquals("9", text(a, R.id.totalBids));
        a.findViewById(R.id.btnSubmitGame).performClick();
        // Done here rather than through confirmInSheet, so no idle runs between the confirm and
        // the check that the button is off.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MBSFragment"))
                .getDialog().findViewById(R.id.mbsConfirmBtn).performClick();
        // Off while the bids are on their way, so a second tap can't send them again.
        assertFalse(a.findViewById(R.id.btnSubmitGame).isEnabled());
        closedWithToast(a);
        assertEquals(910, server.balance(MOBILE));
        assertEquals(List.of("123", "124", "134", "234", "123", "120", "130", "230", "123"), stored());
    }

    @Test
    public void dpMotorStagesEveryPanaWithOneDigitTwice() throws Exception {
        AppCompatActivity a = board("DP Motor");
        // "123" stages the six panas with one of its digits doubled, and "10" stages 110 and 100:
        // 8 bids, 80 points.
        for (String d : new String[]{"123", "10"}) {
            add(a, R.id.btnAdd, R.id.etDigits, d, R.id.etPoints, "10");
        }
        for (String d : new String[]{"11", "7"}) {
            // Reset each time so both refusals must raise the toast themselves.
            ShadowToast.reset();
            add(a, R.id.btnAdd, R.id.etDigits, d, R.id.etPoints, "10");
            assertEquals("Minimum 2 digits required for DP Motor", ShadowToast.getTextOfLatestToast());
        }
        // Cancel in the sheet closes it and sends nothing.
        a.findViewById(R.id.btnSubmitGame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MBSFragment");
        sheet.getDialog().findViewById(R.id.mbsCancelBtn).performClick();
        // settle lets the dismissal and any pending work finish, so the balance check would catch
        // a request if cancel had sent one.
        settle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("MBSFragment") == null && !a.isFinishing());
        assertEquals(1000, server.balance(MOBILE));
        // After a cancel the same bids can still be confirmed, and the balance becomes 1000 - 80 =
        // 920.
        a.findViewById(R.id.btnSubmitGame).performClick();
        confirmInSheet(a);
        closedWithToast(a);
        assertEquals(920, server.balance(MOBILE));
        assertEquals(List.of("112", "113", "122", "223", "133", "233", "110", "100"), stored());
    }

    @Test
    public void twoDigitsPanelStagesTheTenPanasOfTwoDigits() throws Exception {
        AppCompatActivity a = board("Two Digits Panel");
        // Each pair stages ten panas, 40 rows in all. For "12" these are 112, 122 and then 123
        // through 129 and 120.
        for (String d : new String[]{"12", "00", "55", "90"}) {
            add(a, R.id.btnAdd, R.id.etDigits, d, R.id.etPoints, "10");
        }
        // Row 39 is the last one, the tenth pana of "90". That leaves 39 bids, and the balance
        // becomes 1000 - 390 = 610.
        remove(a, R.id.recyclerView, 39);
        a.findViewById(R.id.btnSubmit).performClick();
        confirmInSheet(a);
        closedWithToast(a);
        assertEquals(610, server.balance(MOBILE));
        assertEquals(List.of("112", "122", "123", "124", "125", "126", "127", "128", "129", "120",
                "100", "200", "300", "400", "500", "600", "700", "800", "900", "000",
                "155", "255", "355", "455", "555", "556", "557", "558", "559", "550",
                "190", "290", "390", "490", "590", "690", "790", "890", "990"), stored());
    }
}
