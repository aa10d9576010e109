/*
 * Shows support contact details and turns each entry into an action. onCreateView inflates the
 * help layout, hides its app bar and reads four contact values from SharPrefClass. Any value that
 * is null, blank or the text "null" is replaced by a fixed default, and the results are written
 * into the labels. Tapping the first phone row copies it to the clipboard, and the second row
 * opens its value as a URI. The WhatsApp row opens a send link with a prefilled message, and the
 * email row offers an email chooser.
 */
package com.valnemex.matkaapp.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.saras777s.R;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.net.URLEncoder;

public class SupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below is null-checked, so views missing from this layout are simply
        // skipped.
        View view = inflater.inflate(R.layout.activity_user_help, container, false);
        ThemeHelper.applyThemeToView(view, getContext());

        // Hide the layout's AppBarLayout when shown as a fragment
        View appbar = view.findViewById(R.id.appbarLayout);
        if (appbar != null) {
            appbar.setVisibility(View.GONE);
        }

        TextView phoneNum1 = view.findViewById(R.id.phone_num_1);
        TextView phoneNum2 = view.findViewById(R.id.phone_num_2);
        TextView whatsAppNum = view.findViewById(R.id.whats_app_num);
        TextView emailId = view.findViewById(R.id.emailId);

        View llPhone1 = view.findViewById(R.id.ll_phone_1);
        View llPhone2 = view.findViewById(R.id.ll_phone_2);
        View llWhatsapp = view.findViewById(R.id.ll_whatsapp);
        View llEmail = view.findViewById(R.id.ll_email);

        Context context = getContext();
        // With no context, the labels keep their layout text and no row gets a listener.
        if (context != null) {
            String p1 = SharPrefClass.getContact(context, SharPrefClass.KEY_PHONE_NUMBER1);
            String p2 = SharPrefClass.getContact(context, SharPrefClass.KEY_PHONE_NUMBER2);
            String wa = SharPrefClass.getContact(context, SharPrefClass.KEY_WHATSAPP_NUMBER);
            String em = SharPrefClass.getContact(context, SharPrefClass.KEY_REACH_US_EMAIL);

            // Defaults if missing
            if (p1 == null || p1.trim().isEmpty() || p1.equalsIgnoreCase("null")) p1 = "+910000000000";
            if (p2 == null || p2.trim().isEmpty() || p2.equalsIgnoreCase("null")) p2 = "https://t.me/example";
            if (wa == null || wa.trim().isEmpty() || wa.equalsIgnoreCase("null")) wa = "+910000000000";
            if (em == null || em.trim().isEmpty() || em.equalsIgnoreCase("null")) em = "support@example.com";
            if (phoneNum1 != null) {
                phoneNum1.setText(p1);
            }
            if (phoneNum2 != null) {
                phoneNum2.setText(p2);
            }
            if (whatsAppNum != null) {
                whatsAppNum.setText(wa);
            }
            if (emailId != null) {
                emailId.setText(em);
            }

            // Click Listeners
            String finalP1 = p1;
            if (llPhone1 != null) llPhone1.setOnClickListener(v -> {
                // Uses the context captured when the view was created rather than looking one up
                // at click time.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", finalP1);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Number Copied", Toast.LENGTH_SHORT).show();
            });

            String finalP2 = p2;
            if (llPhone2 != null) llPhone2.setOnClickListener(v -> {
                // If no app can handle an intent, startActivity throws. The catch here and in the
                // rows below only prints the stack trace, so the tap does nothing visible.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The second value is opened as a URI, not dialled, so it needs a scheme for
                    // any app to resolve it.
                    i.setData(Uri.parse(finalP2));
                    startActivity(i);
                } catch (Exception e) { e.printStackTrace(); }
            });

            String finalWa = wa;
            if (llWhatsapp != null) llWhatsapp.setOnClickListener(v -> {
                try {
                    String uName = SharPrefClass.getPreference(context, SharPrefClass.KEY_USER_NAME);
                    String uPhone = SharPrefClass.getPreference(context, SharPrefClass.KEY_PHONE_NUMBER);

                    // A missing name or number is replaced by fixed text, so the message always
                    // has both lines.
                    String message = "Hello Sir\nMy Name : " + (uName != null ? uName : "Customer") +
                            "\nMy Number : " + (uPhone != null ? uPhone : "Not Available");

                    // URL-encoding puts the newlines and spaces into query-safe form so the whole
                    // message survives as the text parameter. The number is inserted as stored,
                    // without encoding.
                    String encodedMsg = URLEncoder.encode(message, "UTF-8");
                    String url = "https://api.whatsapp.com/send?phone=" + finalWa + "&text=" + encodedMsg;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) { e.printStackTrace(); }
            });

            String finalEm = em;
            if (llEmail != null) llEmail.setOnClickListener(v -> {
                try {
                    // ACTION_SEND with the message/rfc822 type steers the chooser toward email
                    // apps. The address goes in as an array because EXTRA_EMAIL expects a String
                    // array.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{finalEm});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Request");
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                } catch (Exception e) { e.printStackTrace(); }
            });
        }

        return view;
    }
}
