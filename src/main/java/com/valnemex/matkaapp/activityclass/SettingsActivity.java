/*
 * Shows and saves the user's notification switches and app language in shared preferences. Each
 * control is first set from its stored value, and listeners are attached after that, so every
 * later change is written at once. Language is stored as "en", "hi" or "gu".
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.saras777s.R;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

public class SettingsActivity extends AppCompatActivity {

    private SwitchCompat switchMain, switchGame, switchStarline, switchJackpot;
    private RadioGroup radioGroupLanguage;
    private RadioButton radioEnglish, radioHindi, radioGujarati;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply theme before setting content view
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_settings);

        // Apply themed colors to views
        ThemeHelper.applyThemeToViews(this);

        initViews();
        setupToolbar();
        loadSettings();
        // Listeners are attached after loadSettings, so its setChecked calls don't fire them or
        // write the same values back to preferences.
        setupListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        switchMain = findViewById(R.id.switchMain);
        switchGame = findViewById(R.id.switchGame);
        switchStarline = findViewById(R.id.switchStarline);
        switchJackpot = findViewById(R.id.switchJackpot);
        radioGroupLanguage = findViewById(R.id.radioGroupLanguage);
        radioEnglish = findViewById(R.id.radioEnglish);
        radioHindi = findViewById(R.id.radioHindi);
        radioGujarati = findViewById(R.id.radioGujarati);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The back arrow acts like the system back button, and no save step is needed because each
        // change is already stored.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadSettings() {
        // Load notification prefs
        switchMain.setChecked(SharPrefClass.getSharedBooleanStatus(this, SharPrefClass.KEY_MAIN_NOTIFICATION));
        switchGame.setChecked(SharPrefClass.getSharedBooleanStatus(this, SharPrefClass.KEY_GAME_NOTIFICATION));
        switchStarline.setChecked(SharPrefClass.getSharedBooleanStatus(this, SharPrefClass.KEY_STARLINE_NOTIFICATION));
        switchJackpot.setChecked(SharPrefClass.getSharedBooleanStatus(this, SharPrefClass.KEY_JACKPOT_NOTIFICATION));

        // Load language pref
        String lang = SharPrefClass.getPreference(this, SharPrefClass.KEY_LANGUAGE);
        if ("hi".equals(lang)) {
            radioHindi.setChecked(true);
        } else if ("gu".equals(lang)) {
            radioGujarati.setChecked(true);
        } else {
            radioEnglish.setChecked(true);
        }
    }

    private void setupListeners() {
        switchMain.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharPrefClass.setSharedBooleanStatus(this, SharPrefClass.KEY_MAIN_NOTIFICATION, isChecked));

        switchGame.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharPrefClass.setSharedBooleanStatus(this, SharPrefClass.KEY_GAME_NOTIFICATION, isChecked));

        switchStarline.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharPrefClass.setSharedBooleanStatus(this, SharPrefClass.KEY_STARLINE_NOTIFICATION, isChecked));

        switchJackpot.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharPrefClass.setSharedBooleanStatus(this, SharPrefClass.KEY_JACKPOT_NOTIFICATION, isChecked));

        // The group reports the newly checked button's id, and only the three known ids write a
        // language code.
        radioGroupLanguage.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioEnglish) {
                SharPrefClass.setPreference(this, SharPrefClass.KEY_LANGUAGE, "en");
            } else if (checkedId == R.id.radioHindi) {
                SharPrefClass.setPreference(this, SharPrefClass.KEY_LANGUAGE, "hi");
            } else if (checkedId == R.id.radioGujarati) {
                SharPrefClass.setPreference(this, SharPrefClass.KEY_LANGUAGE, "gu");
            }
        });
    }
}
