/*
 * Opens the dashboard, switches to its Starline page and checks what that page shows and starts:
 * the rates, the draw rows with their running or closed status, the menu intent of an upcoming
 * draw, the refusal for a past one, and the two history buttons. Every launch is read as an intent
 * from the dashboard's shadow, so no target activity is built.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.SLTurnamentActivity;
import com.valnemex.matkaapp.activityclass.WonHistoryActivity;
import com.valnemex.matkaapp.fragment.StarlineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// A phone's height: Robolectric's default 470dp leaves the list below the rates no room.
@Config(qualifiers = "w411dp-h891dp")
public class StarlineFragmentTest extends AppTest {

    @Test
    public void starlinePageShowsDrawsAndRatesOpensAheadDrawsAndHistories() throws Exception {
        signIn();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selecting the tab moves the linked pager to page 6.
        tabs.getTabAt(6).select();
        assertEquals(6, pager.getCurrentItem());
        View page = ((StarlineFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(6)).getView();
        RecyclerView list = page.findViewById(R.id.recy_s_l);
        // Waits until the server's three draws are bound as views.
        waitFor(() -> list.getChildCount() == 3);

        // Seeded rates, in the server's order: single digit, single, double and triple pana.
        assertEquals("10-95", ((TextView) page.findViewById(R.id.single_d_v)).getText().toString());
        assertEquals("10-1500", ((TextView) page.findViewById(R.id.single_p_v)).getText().toString());
        assertEquals("10-3000", ((TextView) page.findViewById(R.id.double_p_v)).getText().toString());
        assertEquals("10-10000", ((TextView) page.findViewById(R.id.triple_p_v)).getText().toString());

        // Rows follow the seed: 301 and 302 ahead, 303 past; a draw's name is its time.
        View ahead = list.getChildAt(0), past = list.getChildAt(2);
        assertEquals("Running now", ((TextView) ahead.findViewById(R.id.marketOpen)).getText().toString());
        assertEquals("Closed for Today", ((TextView) past.findViewById(R.id.marketOpen)).getText().toString());
        String name = ((TextView) ahead.findViewById(R.id.gameName)).getText().toString();
        // The message argument shows the actual name when it is not a time such as 09:30 PM.
        assertTrue(name, name.matches("\\d\\d:\\d\\d [AP]M"));

        ahead.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SLTurnamentActivity.class.getName(), open.getComponent().getClassName());
        // The row passes its id and its name under the keys the menu reads.
        assertEquals("301", open.getStringExtra(activity.getString(R.string.game)));
        assertEquals(name, open.getStringExtra("market_name"));

        past.performClick();
        // A past draw starts nothing, so the next intent is null, and a toast says why.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Bidding is closed for this game", ShadowToast.getTextOfLatestToast());

        // Bid history is 400 and win history 300, the codes of the Bid page's Starline cards.
        page.findViewById(R.id.bHisBtn).performClick();
        Intent bids = shadowOf(activity).getNextStartedActivity();
        assertEquals(WonHistoryActivity.class.getName(), bids.getComponent().getClassName());
        // The code is an int extra under the history string; 0 would mean it was missing.
        assertEquals(400, bids.getIntExtra(activity.getString(R.string.history), 0));
        page.findViewById(R.id.wHisBtn).performClick();
        Intent wins = shadowOf(activity).getNextStartedActivity();
        assertEquals(WonHistoryActivity.class.getName(), wins.getComponent().getClassName());
        assertEquals(300, wins.getIntExtra(activity.getString(R.string.history), 0));
    }
}
