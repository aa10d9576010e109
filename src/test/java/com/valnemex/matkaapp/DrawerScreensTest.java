/*
 * Opens each drawer screen from a signed-in dashboard and checks where its effect lands. An MPIN
 * change shows on the server, the web viewers show in the page they loaded, settings show in
 * stored preferences, and refusals show as toasts. fromDrawer signs in, fires the drawer item and
 * returns the intent it started; each test then builds that intent into the target activity. Login
 * checks go straight to the API client, so they see the server's answer with no screen in between.
 */
package com.valnemex.matkaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.GameValuesActivity;
import com.valnemex.matkaapp.activityclass.SPinActivity;
import com.valnemex.matkaapp.activityclass.SettingsActivity;
import com.valnemex.matkaapp.activityclass.SubmitIdeaActivity;
import com.valnemex.matkaapp.activityclass.TableActivity;
import com.valnemex.matkaapp.activityclass.WebSiteActivity;
import com.valnemex.matkaapp.apiclass.ApiClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The drawer's MPIN, game rates, videos, settings and idea screens, and the chart viewer. */
public class DrawerScreensTest extends AppTest {

    /** Taps a drawer item on the signed-in dashboard and returns the intent it starts. */
    private Intent fromDrawer(int itemId) throws Exception {
        // Each call signs in and builds a new dashboard, so a test calls this only once.
        signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        // performIdentifierAction runs the navigation listener as a tap would, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static void typeMpin(Activity a, String first, String second) {
        ((EditText) a.findViewById(R.id.newMpin)).setText(first);
        ((EditText) a.findViewById(R.id.confirmMpin)).setText(second);
        a.findViewById(R.id.btnChangeMpin).performClick();
    }

    /**
     * The API is called synchronously, and its status reads "success" or "failed", as the tests
     * below expect.
     */
    private static String loginStatus(String mpin) throws Exception {
        return ApiClass.getClient().login(MOBILE, mpin).execute().body().getStatus();
    }

    @Test
    public void changedMpinSignsInAndTheOldOneFails() throws Exception {
        // The drawer intent is passed on unchanged, so the screen gets whatever extras the
        // dashboard attached.
        SPinActivity pin = Robolectric.buildActivity(SPinActivity.class, fromDrawer(R.id.mpin)).setup().get();
        typeMpin(pin, "5678", "5678");
        waitFor(pin::isFinishing);
        assertEquals("5678", server.mpin(MOBILE));
        assertEquals("success", loginStatus("5678"));
        assertEquals("failed", loginStatus(MPIN));
    }

    @Test
    public void mpinMismatchOrShortIsRefused() throws Exception {
        signIn();
        // The intent is built by hand with the verification extra set to 1, skipping the
        // dashboard.
        Intent intent = new Intent(context, SPinActivity.class).putExtra(context.getString(R.string.verification), 1);
        SPinActivity pin = Robolectric.buildActivity(SPinActivity.class, intent).setup().get();
        typeMpin(pin, "5678", "5679");
        assertEquals("MPIN does not match", ShadowToast.getTextOfLatestToast());
        typeMpin(pin, "567", "567");
        assertEquals("Please enter a 4 digit MPIN", ShadowToast.getTextOfLatestToast());
        // Pending work runs before the check, so a late finish would still be caught.
        settle();
        assertFalse(pin.isFinishing());
        // Neither attempt changed the MPIN held by the server.
        assertEquals(MPIN, server.mpin(MOBILE));
    }

    @Test
    public void gameRatesShownFromServer() throws Exception {
        GameValuesActivity rates = Robolectric.buildActivity(GameValuesActivity.class,
                fromDrawer(R.id.game_rates)).setup().get();
        LinearLayout list = rates.findViewById(R.id.ratesList);
        waitFor(() -> list.getChildCount() > 0);
        // Seven rates are checked at the first and last rows; each row is one TextView whose text
        // joins the name and its values.
        assertEquals(7, list.getChildCount());
        assertEquals("Single Digit  10 - 95", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Full Sangam  10 - 100000", ((TextView) list.getChildAt(6)).getText().toString());
    }

    @Test
    public void videosAndChartsLoadTheirUrlAndAnEmptyOneCloses() throws Exception {
        WebSiteActivity videos = Robolectric.buildActivity(WebSiteActivity.class, fromDrawer(R.id.videos)).setup().get();
        assertEquals("https://www.youtube.com/",
                shadowOf((WebView) videos.findViewById(R.id.webView)).getLastLoadedUrl());

        String chart = context.getString(R.string.chart);
        Intent intent = new Intent(context, TableActivity.class).putExtra(chart, "https://example.com/chart/101");
        TableActivity table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        assertEquals("https://example.com/chart/101",
                shadowOf((WebView) table.findViewById(R.id.webView)).getLastLoadedUrl());

        // A market row without a chart sends null, the Desawar tab may send "".
        for (String none : new String[]{null, ""}) {
            // Each empty value finishes the screen at once with a toast instead of loading a blank
            // page.
            intent = new Intent(context, TableActivity.class).putExtra(chart, none);
            table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
            assertTrue(table.isFinishing());
            assertEquals("No link to show", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void settingsKeptAcrossARestart() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                fromDrawer(R.id.settings)).setup().get();
        // One tap turns the switch off, because an unset switch shows on; the radio button simply
        // becomes selected.
        settings.findViewById(R.id.switchGame).performClick();
        settings.findViewById(R.id.radioHindi).performClick();
        settings.finish();

        // Built without an intent, the new screen can only get these states from what was stored.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An unset switch shows on; the tapped one stays off.
        assertFalse(((CompoundButton) settings.findViewById(R.id.switchGame)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchMain)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioHindi)).isChecked());
    }

    @Test
    public void emptyIdeaRefusedAndATypedOneTaken() throws Exception {
        SubmitIdeaActivity idea = Robolectric.buildActivity(SubmitIdeaActivity.class,
                fromDrawer(R.id.submit_idea)).setup().get();
        EditText text = idea.findViewById(R.id.editIdea);
        // Spaces alone are refused like an empty field, and the screen stays open.
        text.setText("   ");
        idea.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please input your idea", ShadowToast.getTextOfLatestToast());
        assertFalse(idea.isFinishing());
        text.setText("More markets");
        idea.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Idea submitted successfully!", ShadowToast.getTextOfLatestToast());
        // A typed idea closes the screen after the success toast.
        assertTrue(idea.isFinishing());
    }
}
