/*
 * Checks the history screens against the stub server. Bids go in through the same API client the
 * app uses, a result is declared on the server, and the bid, win and market-result lists are read
 * back from their RecyclerViews. Most tests follow one order: sign in, place bids, open the
 * history screen, wait for the rows, declare a result, then switch tab or open a new screen and
 * compare the win row and the balance change. Dates are always relative to TODAY, so the checks do
 * not depend on the day the suite runs.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.BidWinHistoryActivity;
import com.valnemex.matkaapp.activityclass.MarketResultHistoryActivity;
import com.valnemex.matkaapp.activityclass.WonHistoryActivity;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataDesawarBid;
import com.valnemex.matkaapp.responseclass.DataPlaying;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HistoryTest extends AppTest {

    /**
     * Read once when the class loads; the declared results, the bids and the picked dates all
     * count from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * The JSON list sits between two string resources, so the body is built the same way whatever
     * bid type the list holds.
     */
    private String payload(List<?> bids) {
        return context.getString(R.string.bids_api_open) + new Gson().toJson(bids)
                + context.getString(R.string.bids_api_close);
    }

    private void placeBids(String token, DataPlaying... bids) throws Exception {
        // Fails at once unless the server answers "success", so no later wait runs on bids that
        // were never stored.
        assertEquals("success", ApiClass.getClient().placeBid(token, payload(Arrays.asList(bids)))
                .execute().body().getStatus());
    }

    private static DataPlaying digit(String gameId, String digit) {
        // An Open single_digit bid with "10" on the given digit; the win checks expect 95 back for
        // one of these.
        return new DataPlaying(gameId, "single_digit", "Open", "10", digit, "", "", "");
    }

    private static int rows(Activity a) {
        // Counts the adapter's items, not the laid-out children, so rows off screen are included.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private static String text(Activity a, int row, int id) {
        // getChildAt takes the index of a laid-out child, which equals the row while the list is
        // not scrolled.
        View item = ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private Activity wonHistory(int code) {
        // The code rides in the intent under the history string; 400 and 300 give Starline bids
        // and wins, 500 and 600 Desawar bids and wins.
        Intent intent = new Intent().putExtra(context.getString(R.string.history), code);
        return Robolectric.buildActivity(WonHistoryActivity.class, intent).setup().get();
    }

    /** Taps a date field and sets the picker it opens to the given day. */
    private static void pickDate(Activity a, int id, LocalDate day) {
        a.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 and LocalDate months from 1, so March (3) is set as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
    }

    @Test
    public void mainBidsShowAsBidsAndTheWinnerAsWinAfterTheResult() throws Exception {
        // Two Open bids on digits 1 and 2 of game 101, so there are two bid rows and, after 137,
        // exactly one win.
        placeBids(signIn(), digit("101", "1"), digit("101", "2"));
        Activity a = Robolectric.buildActivity(BidWinHistoryActivity.class).setup().get();
        waitFor(() -> rows(a) == 2);
        assertEquals("Best Of Luck", text(a, 0, R.id.tvStatus));

        long before = server.balance(MOBILE);
        // 1+3+7 = 11, whose last digit is 1, so only the bid on 1 wins.
        server.declareResult("101", TODAY, "137", null); // open digit 1
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> rows(a) == 1);
        assertEquals("1", text(a, 0, R.id.tvDigits));
        assertEquals("Congratulations. You Won (95)", text(a, 0, R.id.tvStatus));
        // The server credits the win, so the balance rises by exactly the 95 shown.
        assertEquals(before + 95, server.balance(MOBILE));
    }

    @Test
    public void starlineBidsAndResults() throws Exception {
        placeBids(signIn(), digit("301", "5"), digit("301", "6"));
        Activity bids = wonHistory(400);
        waitFor(() -> rows(bids) == 2);
        assertEquals("Best Of Luck", text(bids, 1, R.id.tvStatus));

        long before = server.balance(MOBILE);
        // 1+4+0 = 5, so only the bid on 5 wins.
        server.declareStarlineResult("301", TODAY, "140"); // digit 5
        // Starline wins are a separate screen, code 300, rather than a tab of the bid screen.
        Activity wins = wonHistory(300);
        waitFor(() -> rows(wins) == 1);
        assertEquals("5", text(wins, 0, R.id.tvDigits));
        assertEquals("Congratulations. You Won (95)", text(wins, 0, R.id.tvStatus));
        assertEquals(before + 95, server.balance(MOBILE));
    }

    @Test
    public void desawarBidsAndWins() throws Exception {
        // A jodi on 3 and 8 and a left_digit on 1; declaring 38 makes the jodi win and the left
        // digit lose, leaving one win row of 950.
        List<DataDesawarBid> placed = Arrays.asList(new DataDesawarBid("201", "jodi_digit", "10", "3", "8"),
                new DataDesawarBid("201", "left_digit", "10", "1", ""));
        // The status is not asserted here; the two rows under code 500 show that both bids were
        // stored.
        ApiClass.getClient().desawarPlaceBid(signIn(), payload(placed)).execute();
        Activity bids = wonHistory(500);
        waitFor(() -> rows(bids) == 2);

        long before = server.balance(MOBILE);
        server.declareDesawarResult("201", TODAY, "38");
        Activity wins = wonHistory(600);
        waitFor(() -> rows(wins) == 1);
        assertEquals("38", text(wins, 0, R.id.tvDigits));
        assertEquals("Congratulations. You Won (950)", text(wins, 0, R.id.tvStatus));
        assertEquals(before + 950, server.balance(MOBILE));
    }

    @Test
    public void marketResultsForTheChosenDate() throws Exception {
        signIn();
        // 2+5+0 = 7, so today's row reads 250-7*-***, with stars where the close digit and pana
        // are still undeclared.
        server.declareResult("101", TODAY, "250", null);
        Activity a = Robolectric.buildActivity(MarketResultHistoryActivity.class).setup().get();
        waitFor(() -> rows(a) == 4);
        assertEquals("250-7*-***", text(a, 0, R.id.marketResult));

        // Yesterday's rows replace today's, but their count stays four, so the wait is on the
        // text.
        pickDate(a, R.id.selectedDate, TODAY.minusDays(1));
        // 1+3+7 = 11 and 4+5+9 = 18 give jodi 18; in row 1, 2+2+6 = 10 and 3+8+0 = 11 give 01.
        waitFor(() -> text(a, 0, R.id.marketResult).equals("137-18-459"));
        assertEquals("226-01-380", text(a, 1, R.id.marketResult));
    }

    @Test
    public void historiesSendTheirDatesInAsciiDigitsWhateverTheDeviceLanguage() throws Exception {
        placeBids(signIn(), digit("101", "1"));
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a language with its own digits
        try {
            // The test passes only if both screens, built under this locale, still get their rows
            // from the server.
            Activity bids = Robolectric.buildActivity(BidWinHistoryActivity.class).setup().get();
            waitFor(() -> rows(bids) == 1);
            Activity results = Robolectric.buildActivity(MarketResultHistoryActivity.class).setup().get();
            waitFor(() -> rows(results) == 4);
        } finally {
            // Restoring in finally keeps the changed default out of later tests, even when a wait
            // fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void pagesDateFilterAndEmptyHistories() throws Exception {
        List<DataPlaying> twelve = new ArrayList<>();
        // i % 10 gives 0 to 9, then 0 and 1: twelve bids, so ten rows on page 1 and two on page 2.
        for (int i = 0; i < 12; i++) twelve.add(digit("101", String.valueOf(i % 10)));
        placeBids(signIn(), twelve.toArray(new DataPlaying[0]));
        Activity a = Robolectric.buildActivity(BidWinHistoryActivity.class).setup().get();
        TextView status = a.findViewById(R.id.tvPaginationStatus);
        waitFor(() -> "(1/2)".equals(status.getText().toString()));
        assertEquals(10, rows(a));
        // The status is read with no wait, so the page change must happen within the click.
        a.findViewById(R.id.btnNext).performClick();
        assertEquals("(2/2)", status.getText().toString());
        assertEquals(2, rows(a));

        // Bids of today fall outside a range that ends yesterday.
        pickDate(a, R.id.tvFromDate, TODAY.minusDays(2));
        // Both ends are set before Search; the range runs from two days ago to yesterday.
        pickDate(a, R.id.tvToDate, TODAY.minusDays(1));
        a.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows(a) == 0);
        // An empty result still counts as one page, and the empty image is shown.
        assertEquals("(1/1)", status.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyImage).getVisibility());

        // No Desawar bid placed: an empty history.
        Activity none = wonHistory(600);
        // The wait is on the image, because the row count is already 0 before loading ends.
        waitFor(() -> none.findViewById(R.id.emptyImage).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(none));
    }
}
