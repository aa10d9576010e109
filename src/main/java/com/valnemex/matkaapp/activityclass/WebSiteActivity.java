/*
 * Reads an address from the intent under the key that urlKey() returns and loads it, trimmed, in a
 * WebView with scripts enabled. Subclasses change only that key.
 */
package com.valnemex.matkaapp.activityclass;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.saras777s.R;
import com.valnemex.matkaapp.util.ThemeHelper;

/**
 * Shows the web page whose address comes in the intent (the drawer's videos item sends it under
 * "url"). TableActivity is the same screen for result charts, reading its own key. Without an
 * address the screen says so and closes.
 */
public class WebSiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // urlKey() is called before the layout is set, so an override must not depend on views; it
        // may use resources, as TableActivity does.
        String url = getIntent().getStringExtra(urlKey());
        // An address of only spaces counts as missing, and because this check runs before
        // setContentView, a screen that closes never inflates its layout.
        if (url == null || url.trim().isEmpty()) {
            Toast.makeText(this, "No link to show", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ThemeHelper.applyThemeToActivity(this);
        setContentView(R.layout.activity_web_site);
        ThemeHelper.applyThemeToViews(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.webView);
        // Pages (videos, chart tables) need scripts, and links stay inside this screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url.trim());
    }

    /** The intent extra that holds the address. */
    protected String urlKey() {
        return "url";
    }
}
