/*
 * Hosts a PassbookFragment in fragment_container and passes the "tab_index" extra, default 0, as
 * its argument. onCreate applies the theme, binds the toolbar and rotate button, and wires their
 * clicks. It adds the fragment only on first creation. The rotate button switches between portrait
 * and landscape.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.saras777s.R;
import com.valnemex.matkaapp.fragment.PassbookFragment;
import com.valnemex.matkaapp.util.ThemeHelper;

public class PassbookActivity extends AppCompatActivity {

    private MaterialToolbar toolbar;
    private ImageView iv_rotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_passbook);
        ThemeHelper.applyThemeToViews(this);

        initViews();
        clickListeners();
        // On recreation, a rotation say, the fragment manager brings back the fragment as it was.
        if (savedInstanceState == null) setupContent();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        iv_rotate = findViewById(R.id.iv_rotate);
        
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void clickListeners() {
        // The rotate image may be missing from the layout, so its listener is only set when the
        // view is found.
        if (iv_rotate != null) {
            iv_rotate.setOnClickListener(v -> {
                // The choice is based on the current orientation, and the requested orientation
                // then stays fixed, so turning the device no longer rotates the screen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        }
    }

    private void setupContent() {
        int tabIndex = getIntent().getIntExtra("tab_index", 0);
        
        PassbookFragment fragment = new PassbookFragment();
        Bundle args = new Bundle();
        args.putInt("tab_index", tabIndex);
        fragment.setArguments(args);
        
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
