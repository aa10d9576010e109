/*
 * Starts the launcher activity with and without a stored login and checks where it goes: with no
 * token it hands over to sign-in, and with one it shows its seven-page pager on Home.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void withoutTokenTheLauncherOpensSignIn() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Robolectric records started activities instead of running them, so the intent is read
        // from the shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withTokenTheLauncherShowsHomeAmongSevenPages() throws Exception {
        signIn();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(7, pager.getAdapter().getCount());
        // The pager starts on index 2, not 0, and that page is titled Home.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Home", pager.getAdapter().getPageTitle(2));
    }
}
