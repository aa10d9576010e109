/*
 * Walks through the app's first screens under Robolectric. It starts the launcher, follows its
 * redirect to sign-in, logs in through the UI, then opens the dashboard and steps through each
 * ViewPager page. Before each image it waits on the main looper for network results, so the images
 * show loaded data. It then draws the decor view into a bitmap and writes it as a PNG.
 */
package com.valnemex.matkaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.DashboardActivity;
import com.valnemex.matkaapp.activityclass.SignInActivity;
import com.valnemex.matkaapp.apiclass.ApiClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not part of the test suite (its name doesn't end in Test): the README's way to run the app in its
 * host. It launches the launcher activity as a new user would, signs in as the seeded user and
 * saves a PNG of each screen it opens under target/tour/. With -Dmatka.api.url it talks to that
 * running stub server, else to one of its own.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppTour extends AppTest {

    @Test
    public void tour() throws Exception {
        // Overrides the URL AppTest set, so the local stub server still starts but receives no
        // calls.
        if (System.getProperty("matka.api.url") != null) {
            ApiClass.baseUrl = System.getProperty("matka.api.url");
        }
        // With no token stored, the launcher starts the sign-in screen. Robolectric records that
        // intent rather than launching it, so it is replayed here.
        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Intent toSignIn = shadowOf(launcher).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
        ((EditText) signIn.findViewById(R.id.etMobile)).setText(MOBILE);
        ((EditText) signIn.findViewById(R.id.etMpin)).setText(MPIN);
        // Saved before the click, so the image shows the filled form.
        save(signIn, "01-sign-in");
        signIn.findViewById(R.id.btnLogin).performClick();
        // The sign-in screen finishes once login succeeds, which is also when its next intent is
        // ready to read.
        waitFor(signIn::isFinishing);

        Intent toDashboard = shadowOf(signIn).getNextStartedActivity();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup().get();
        TextView balance = dashboard.findViewById(R.id.toolbar_balance);
        // The toolbar balance gains a digit once the balance reply arrives; waiting for it keeps
        // the page images from showing an empty balance.
        waitFor(() -> balance.getText().toString().matches(".*\\d.*"));
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // false skips the page animation, so the new page is in place when settle returns.
            pager.setCurrentItem(page, false);
            settle();
            // Names run "02", "03" and so on after the sign-in image, with the page title
            // appended. A ninth page (page 8) gives "010", which sorts between "01-sign-in" and
            // "02".
            save(dashboard, "0" + (page + 2) + "-" + pager.getAdapter().getPageTitle(page));
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the Config qualifiers: w411dp at xhdpi (2x) gives 822 px, and h891dp
        // gives 1782 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Exact measure and layout give the decor view the full screen bounds before draw, so the
        // drawing fills a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/tour");
        // target/tour is relative to the working directory; mkdirs does nothing if it already
        // exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
