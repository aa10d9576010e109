/*
 * Exercises the money screens behind the dashboard's Funds tab against the stub server: the
 * deposit hand-off to a payment app, withdrawal, bank and payout details, the statement histories
 * and the passbook tabs. open builds the dashboard once per test and waits until it has stored the
 * deposit UPI id and bank account. It then taps a button and builds whatever activity that tap
 * started. Lists are read through row, which binds a new view holder for one item, so rows that
 * are off screen can be checked. Server state is read back directly to confirm each change or
 * refusal.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.AddUpiActivity;
import com.valnemex.matkaapp.activityclass.BActivity;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.PassbookActivity;
import com.valnemex.matkaapp.activityclass.StatementActivity;
import com.valnemex.matkaapp.activityclass.TakeOutActivity;
import com.valnemex.matkaapp.activityclass.UPIDActivity;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Deposit, withdrawal, bank and payout details, statements and passbook, reached from the Funds tab. */
public class FundsTest extends AppTest {

    /**
     * The first open sets this and later calls reuse it, so one test can tap several Funds buttons
     * on the same dashboard; JUnit makes a new instance for each test, so it starts null every
     * time.
     */
    private DashboardActivity dash;

    /** Clicks a Funds tab button of the signed-in dashboard (launched once it has stored the status and user info). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int button) throws Exception {
        if (dash == null) {
            signIn();
            dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            // The Funds screens read these stored values, so the dashboard's loads must land
            // before any button is tapped.
            waitFor(() -> SharPrefClass.getAddAmountUPI(context, SharPrefClass.KEY_DEPOSIT_UPI_ID) != null
                    && SharPrefClass.getBankInformation(context, SharPrefClass.KEY_BANK_ACCOUNT_NO) != null);
        }
        dash.findViewById(button).performClick();
        // The unchecked cast trusts the caller: the assigned type must match the activity the
        // button starts, or a ClassCastException follows.
        return (T) next(dash);
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is looked up from the intent's component, so any activity can be built without
        // the caller naming it.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View find(View v, String text) {
        // contentEquals compares the whole text, so unlike findViewsWithText this needs an exact
        // match; the search goes depth first and returns the first hit, or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row i of a list as its adapter draws it. */
    private static View row(RecyclerView list, int i) {
        RecyclerView.Adapter a = list.getAdapter();
        // createViewHolder and bindViewHolder build row i off screen, without layout, so any index
        // the adapter counts can be read.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    private static TakeOutActivity acceptTerms(TakeOutActivity take) {
        // The withdraw screen opens with a terms dialog, which is accepted before its fields are
        // used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        return take;
    }

    @Test
    public void depositHandsAmountAndPayeeToThePaymentApp() throws Exception {
        AddUpiActivity add = open(R.id.addCoins);
        ((TextView) add.findViewById(R.id.inputAmount)).setText("1000");
        add.findViewById(R.id.btn_add_fund).performClick();
        // The started intent wraps the payment intent in EXTRA_INTENT, as a chooser does, so the
        // VIEW intent is taken out of it.
        Intent pay = shadowOf(add).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = pay.getData();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("upi://pay", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("stubpay@upi", uri.getQueryParameter("pa"));
        assertEquals("Stub Payments", uri.getQueryParameter("pn"));
        assertEquals("1000", uri.getQueryParameter("am"));
    }

    @Test
    public void withdrawalLowersTheBalanceAndShowsInTheWithdrawHistory() throws Exception {
        TakeOutActivity take = acceptTerms(open(R.id.withDBtn));
        ((TextView) take.findViewById(R.id.inputWithdrawPoints)).setText("500");
        take.findViewById(R.id.btn_withdraw_now).performClick();
        // The shown balance is polled until the reply has come back: 1000 - 500 = 500.
        waitFor(() -> text(take.getWindow().getDecorView(), R.id.wallet_bal).equals("500"));
        assertEquals(500, server.balance(MOBILE));
        // With no other method chosen, the request goes out against the bank account.
        assertEquals("bank_account_no", server.withdrawRequests(MOBILE).get(0).method());

        StatementActivity withdrawals = open(R.id.withdrawHistoryBtn);
        RecyclerView list = withdrawals.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // The only row is the withdrawal, shown as a negative amount.
        assertEquals("-500", text(row(list, 0), R.id.coins));

        // The deposit history is the whole wallet statement, its balances worked back from the current one.
        StatementActivity deposits = open(R.id.depositHistoryBtn);
        RecyclerView all = deposits.findViewById(R.id.recyclerView);
        // There are two entries, the seeded deposit and the withdrawal, with the newest first.
        waitFor(() -> all.getAdapter().getItemCount() == 2);
        // Row 0, the withdrawal, ends at the current 500; adding back its 500 gives 1000, and
        // taking off the deposit of 1000 gives 0 before the deposit row.
        assertEquals("₹500.00", text(row(all, 0), R.id.tv_current_amount));
        assertEquals("+1000", text(row(all, 1), R.id.coins));
        assertEquals("₹0.00", text(row(all, 1), R.id.tv_previous_amount));
    }

    @Test
    public void bankDetailsSavedShowOnTheWithdrawScreen() throws Exception {
        BActivity bank = open(R.id.bankBtn);
        TextView acc = bank.findViewById(R.id.et_account_no);
        // The form opens filled in with the account the server already holds.
        assertEquals("123456789012", acc.getText().toString());
        acc.setText("555500001111");
        ((TextView) bank.findViewById(R.id.et_ifsc)).setText("HDFC0000099");
        bank.findViewById(R.id.btn_save_bank).performClick();
        waitFor(bank::isFinishing);
        assertEquals("555500001111", server.profile(MOBILE, "bank_account_no"));
        assertEquals("HDFC0000099", server.profile(MOBILE, "ifsc_code"));
        // The holder name field was not edited, so the save sends its prefilled value back.
        assertEquals("Ravi Kumar", server.profile(MOBILE, "account_holder_name"));

        View take = acceptTerms(open(R.id.withDBtn)).getWindow().getDecorView();
        // The withdraw screen reads the newly saved values, prefixed with A/C and IFSC.
        assertEquals("A/C: 555500001111", text(take, R.id.tv_acc_no_display));
        assertEquals("IFSC: HDFC0000099", text(take, R.id.tv_ifsc_display));
    }

    @Test
    public void payoutNumberSavedFromTheBankScreen() throws Exception {
        BActivity bank = open(R.id.bankBtn);
        bank.findViewById(R.id.btn_payout_numbers).performClick();
        // The payout button starts UPIDActivity, which is built from the captured intent.
        UPIDActivity upi = (UPIDActivity) next(bank);
        // A number short of ten digits is not sent, so the screen says so and stays open.
        ((TextView) upi.findViewById(R.id.et_phonepe_number)).setText("91234");
        // Save is found by its exact label.
        find(upi.getWindow().getDecorView(), "Save").performClick();
        // The toast may be posted later, so the test waits for it instead of reading it at once.
        waitFor(() -> "Details could not be updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upi.isFinishing());
        assertEquals("", server.profile(MOBILE, "phonepe_mobile_no"));
        ((TextView) upi.findViewById(R.id.et_phonepe_number)).setText("9123456789");
        find(upi.getWindow().getDecorView(), "Save").performClick();
        waitFor(upi::isFinishing);
        assertEquals("9123456789", server.profile(MOBILE, "phonepe_mobile_no"));
        // The accepted number is kept in preferences as well as on the server.
        assertEquals("9123456789", SharPrefClass.getPreference(context, SharPrefClass.KEY_PHONEPE_NUMBER));
    }

    @Test
    public void eachPassbookTabShowsItsRows() throws Exception {
        // Beside the seeded deposit of 1000: a bid of 10 that wins 95, and a withdrawal of 500.
        String token = signIn();
        // The bid JSON is built inline: game 101, single_digit, Open session, 10 points on digit
        // 1.
        ApiClass.getClient().placeBid(token, "{\"bids\":[{\"game_id\":\"101\",\"game_type\":\"single_digit\","
                + "\"session\":\"Open\",\"bid_points\":\"10\",\"open_digit\":\"1\"}]}").execute();
        // Declaring today's result settles the bid, so a win of 95 appears.
        server.declareResult("101", LocalDate.now(), "137", null);
        // The withdrawal goes straight through the client, with the bank account as its method.
        ApiClass.getClient().withdrawRequest(token, "500", "bank_account_no").execute();

        // All merges both statements (so the withdrawal twice) with the bid and win histories.
        int[] counts = {7, 1, 1, 1, 1};
        // Each tab's last row is compared, in the order the adapter holds the rows.
        String[] last = {"+1000", "+1000", "-500", "-10", "+95"};
        for (int tab = 0; tab < 5; tab++) {
            // tab_index picks the opening tab, and each pass of the loop builds a new passbook.
            Intent intent = new Intent(context, PassbookActivity.class).putExtra("tab_index", tab);
            PassbookActivity passbook = Robolectric.buildActivity(PassbookActivity.class, intent).setup().get();
            Fragment book = passbook.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id,
            // which is its position by default, so tab i is found as "f" + i.
            String tag = "f" + tab;
            // The page fragment is added after setup, so the test waits for it to exist first.
            waitFor(() -> book.getChildFragmentManager().findFragmentByTag(tag) != null);
            RecyclerView list = book.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerView);
            int n = counts[tab];
            waitFor(() -> list.getAdapter().getItemCount() == n);
            // Once the count matches, settle lets any pending binding finish before the row is
            // read.
            settle();
            assertEquals(n, list.getAdapter().getItemCount());
            assertEquals(last[tab], text(row(list, n - 1), R.id.coins));
        }
    }

    @Test
    public void passbookKeepsItsTabWhenTheScreenIsRecreated() throws Exception {
        signIn();
        Intent intent = new Intent(context, PassbookActivity.class).putExtra("tab_index", 1);
        ActivityController<PassbookActivity> passbook = Robolectric.buildActivity(PassbookActivity.class, intent).setup();
        ((ViewPager2) passbook.get().findViewById(R.id.viewPager2)).setCurrentItem(3, false);
        passbook.recreate(); // as the rotate button does
        // Page 3 was chosen after the intent asked for tab 1, so only saved state can bring back
        // page 3 after recreate.
        assertEquals(3, ((ViewPager2) passbook.get().findViewById(R.id.viewPager2)).getCurrentItem());
    }

    @Test
    public void passbookBidsTabNamesEachGame() throws Exception {
        ApiClass.getClient().placeBid(signIn(), "{\"bids\":[{\"game_id\":\"101\",\"game_type\":\"single_panna\","
                + "\"session\":\"Open\",\"bid_points\":\"10\",\"open_pana\":\"128\"}]}").execute();
        Intent intent = new Intent(context, PassbookActivity.class).putExtra("tab_index", 3);
        Fragment book = Robolectric.buildActivity(PassbookActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> book.getChildFragmentManager().findFragmentByTag("f3") != null);
        RecyclerView list = book.getChildFragmentManager().findFragmentByTag("f3").getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The row names the market, the game type and the session, then the panna that was bid.
        assertEquals("( SUNRISE DAY : Single Pana : Open ) : 128", text(row(list, 0), R.id.bonusName));
    }

    @Test
    public void refusedAmounts() throws Exception {
        AddUpiActivity add = open(R.id.addCoins);
        TextView amount = add.findViewById(R.id.inputAmount);
        // Each case pairs an amount with the message expected: empty, below 100 and above 50000.
        String[][] cases = {{"", "Enter points"}, {"99", "Minimum points must be greater than 100"},
                {"50001", "Maximum points must be less than 50000"}};
        for (String[] c : cases) {
            amount.setText(c[0]);
            add.findViewById(R.id.btn_add_fund).performClick();
            // The message is searched for as text anywhere in the window, and the test waits until
            // it appears.
            waitFor(() -> find(add.getWindow().getDecorView(), c[1]) != null);
        }
        // None of the three cases started a payment intent.
        assertNull(shadowOf(add).getNextStartedActivity());

        // Within the withdrawal limits (500 to 10000) but more than the balance of 1000.
        TakeOutActivity take = acceptTerms(open(R.id.withDBtn));
        ((TextView) take.findViewById(R.id.inputWithdrawPoints)).setText("1500");
        // The tap sends 1500, which is within the withdrawal limits but above the balance of 1000.
        take.findViewById(R.id.btn_withdraw_now).performClick();
        // Off while the request is on its way, so a second tap can't send it again.
        assertFalse(take.findViewById(R.id.btn_withdraw_now).isEnabled());
        // Waiting for the toast lets the server's reply arrive.
        waitFor(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal turns the button back on, so another amount can be sent.
        assertTrue(take.findViewById(R.id.btn_withdraw_now).isEnabled());
        // Nothing was deducted or recorded, and the shown wallet still reads 1000.
        assertEquals(1000, server.balance(MOBILE));
        assertTrue(server.withdrawRequests(MOBILE).isEmpty());
        assertEquals("1000", text(take.getWindow().getDecorView(), R.id.wallet_bal));
    }
}
