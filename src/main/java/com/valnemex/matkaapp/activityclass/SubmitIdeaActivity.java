/*
 * Lets the user type an idea of up to 500 characters, with a live counter that turns red past the
 * limit. On submit it checks the trimmed text and closes the screen after a confirmation toast.
 * onCreate must bind the views in initViews before setupToolbar and setupListeners, because both
 * read those fields.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.saras777s.R;
import com.valnemex.matkaapp.util.ThemeHelper;

public class SubmitIdeaActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText editIdea;
    private TextView txtCounter;
    private MaterialButton btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_submit_idea);
        ThemeHelper.applyThemeToViews(this);

        initViews();
        setupToolbar();
        setupListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        editIdea = findViewById(R.id.editIdea);
        txtCounter = findViewById(R.id.txtCounter);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void setupToolbar() {
        // Set as the action bar before the up-button flags, since getSupportActionBar returns this
        // toolbar only after the call.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setupListeners() {
        editIdea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters including spaces, while the submit check trims first, so
                // 502 characters ending in two spaces show red here yet trim to 500 and still pass
                // on submit.
                int length = s.length();
                txtCounter.setText(length + " / 500");
                if (length > 500) {
                    // Typing past the limit is not blocked; the colour is only a warning.
                    txtCounter.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                } else {
                    txtCounter.setTextColor(getResources().getColor(android.R.color.black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSubmit.setOnClickListener(v -> {

            String ideaText = editIdea.getText().toString().trim();

            // Whitespace-only input trims to empty and is rejected the same as no input.
            if (ideaText.isEmpty()) {
                Toast.makeText(this, "Please input your idea", Toast.LENGTH_SHORT).show();

            } else if (ideaText.length() > 500) {
                Toast.makeText(this, "Idea too long (max 500 characters)", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "Idea submitted successfully!", Toast.LENGTH_LONG).show();

                // Only the accepted path closes the screen; both rejection branches leave the text
                // in place for editing.
                finish();
            }
        });
    }
}
