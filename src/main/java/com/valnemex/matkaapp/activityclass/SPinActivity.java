/*
 * Checks a new four-digit MPIN that is entered twice, then sends it with the stored login token
 * through ApiClass, showing a progress bar while the call runs. When a body arrives, the server's
 * message is always shown. Code "505" then ends the session and opens sign-in, a success status
 * closes the screen, and anything else leaves the user here to try again. A missing body or a
 * network failure only hides the bar and shows a toast.
 */
package com.valnemex.matkaapp.activityclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.saras777s.R;
import com.valnemex.matkaapp.apiclass.ApiClass;
import com.valnemex.matkaapp.responseclass.DataMain;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MPIN screen. The drawer opens it with mode 1 under R.string.verification: change the MPIN that
 * signs the user in. The new MPIN is typed twice and sent to the server, which takes it for the
 * next login.
 */
public class SPinActivity extends AppCompatActivity {

    private EditText newMpin, confirmMpin;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_s_pin);
        ThemeHelper.applyThemeToViews(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        newMpin = findViewById(R.id.newMpin);
        confirmMpin = findViewById(R.id.confirmMpin);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btnChangeMpin).setOnClickListener(v -> changeMpin());
    }

    private void changeMpin() {
        // The input is trimmed first, so " 1234 " passes as 1234, while "12a4" or "123" fail the
        // pattern below.
        String mpin = newMpin.getText().toString().trim();
        // Both entries must be four digits and the same before anything is sent.
        if (!mpin.matches("[0-9]{4}")) {
            Toast.makeText(this, "Please enter a 4 digit MPIN", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both sides are trimmed before comparing, so a stray space in the confirm field does not
        // count as a mismatch.
        if (!mpin.equals(confirmMpin.getText().toString().trim())) {
            Toast.makeText(this, "MPIN does not match", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bar is shown only after both checks pass, and every callback path below hides it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        ApiClass.getClient().changeMpin(SharPrefClass.getLoginToken(this), mpin).enqueue(new Callback<DataMain>() {
            @Override
            public void onResponse(@NonNull Call<DataMain> call, @NonNull Response<DataMain> response) {
                progressBar.setVisibility(View.GONE);
                // Retrofit gives a null body for a non-2xx reply, so such replies end in the
                // response_error toast.
                DataMain dataMain = response.body();
                if (dataMain == null) {
                    Toast.makeText(SPinActivity.this, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(SPinActivity.this, dataMain.getMessage(), Toast.LENGTH_SHORT).show();
                // Code "505" clears stored user info and returns to sign-in, as on the other screens.
                if ("505".equalsIgnoreCase(dataMain.getCode())) {
                    SharPrefClass.clearSession(SPinActivity.this);
                    startActivity(new Intent(SPinActivity.this, SignInActivity.class));
                    finish();
                } else if (getString(R.string.success).equalsIgnoreCase(dataMain.getStatus())) {
                    // On any other status the screen stays open with the fields filled, for
                    // another try.
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataMain> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SPinActivity.this, getString(R.string.on_api_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
