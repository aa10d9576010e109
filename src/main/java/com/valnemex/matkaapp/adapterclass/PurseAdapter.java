/*
 * Shows wallet statement rows with a formatted message, a signed amount, the balance before and
 * after each entry, and a date. The caller sets the latest available balance through
 * setAvailablePoints, and each bind then walks back from it over the rows above to work out that
 * row's balances, which depends on the list running newest first. Messages for bid and win entries
 * are rewritten by formatGameDetail from the entry's detail text, which may look up a game name in
 * the list returned by DashboardFragment.getGameList. Rows alternate between two background colors
 * by position.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.fragment.DashboardFragment;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.responseclass.DataWalletHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PurseAdapter extends RecyclerView.Adapter<PurseAdapter.ViewHolder> {

    List<DataWalletHistory.Data.Statement> modelWalletArrayList;
    /**
     * Balance after the newest entry; it starts at 0.0, and every row's balances are derived from
     * it.
     */
    private double availablePoints = 0.0;

    public PurseAdapter(Context context, List<DataWalletHistory.Data.Statement> modelWalletArrayList) {
        this.modelWalletArrayList = modelWalletArrayList;
    }

    /**
     * Only stores the value, so rows already on screen keep their old balances until they are
     * bound again; the caller must set this before binding or refresh the rows afterwards.
     */
    public void setAvailablePoints(double points) {
        this.availablePoints = points;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purse_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataWalletHistory.Data.Statement statement = modelWalletArrayList.get(position);

        // Message Formatting
        String msg = statement.getTransMsg();
        String detail = statement.getTransDet();

        // A null message is treated as empty, so an entry that has only detail text shows that
        // detail.
        if (msg == null) msg = "";
        // The checks run in order. Any message containing "bid" is formatted with no prefix, even
        // if it also contains "win". Next, "win" gets the "Win" prefix. Then an empty or
        // "transaction" message is replaced by the raw detail. Any other message is kept as it is.
        if (detail != null && !detail.isEmpty()) {
            String lowerMsg = msg.toLowerCase();
            if (lowerMsg.contains("bid placed") || lowerMsg.contains("main game") || lowerMsg.contains("bid")) {
                msg = formatGameDetail("", detail);
            } else if (lowerMsg.contains("win")) {
                msg = formatGameDetail("Win", detail);
            } else if (msg.isEmpty() || lowerMsg.contains("transaction")) {
                msg = detail;
            }
        }
        holder.bonusName.setText(msg);

        double trAmount = 0.0;
        // Points that fail to parse count as 0, both here and in the loop below.
        try { trAmount = Double.parseDouble(statement.getPoints()); } catch (Exception e) {}

        // Walk back from the available balance through the newer entries above this one
        double currentItemBalance = availablePoints;
        // Rows above this one are newer, so each one is undone: credits are subtracted, debits are
        // added, and any other type, which its own row shows as no change, is skipped. With 500
        // available and row 0 a credit of 100, row 1 ends at 400.
        for (int i = 0; i < position; i++) {
            double p = 0.0;
            try { p = Double.parseDouble(modelWalletArrayList.get(i).getPoints()); } catch (Exception e) {}
            if (modelWalletArrayList.get(i).getTransType().equalsIgnoreCase("credit")) {
                currentItemBalance -= p;
            } else if (modelWalletArrayList.get(i).getTransType().equalsIgnoreCase("debit")) {
                currentItemBalance += p;
            }
        }

        // The row's own amount is undone to get the balance before it. With 400 after the entry, a
        // credit of 50 gives 350 before, a debit of 50 gives 450, and any other type leaves both
        // values equal.
        double previousBalance;
        if (statement.getTransType().equalsIgnoreCase("credit")) {
            holder.amount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            // The sign is prefixed to the points text as received, so the amount is not
            // reformatted.
            holder.amount.setText("+" + statement.getPoints());
            previousBalance = currentItemBalance - trAmount;
        } else if (statement.getTransType().equalsIgnoreCase("debit")) {
            holder.amount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
            holder.amount.setText("-" + statement.getPoints());
            previousBalance = currentItemBalance + trAmount;
        } else {
            holder.amount.setText(statement.getPoints());
            previousBalance = currentItemBalance;
        }

        // Balance fields
        holder.tv_previous_amount.setText("₹" + String.format(Locale.getDefault(), "%.2f", previousBalance));
        // Both balances show two decimals in the device locale, so 350 appears as ₹350.00 where
        // the locale uses a dot separator.
        holder.tv_current_amount.setText("₹" + String.format(Locale.getDefault(), "%.2f", currentItemBalance));

        // Date formatting: dd/MM/yyyy\nhh:mm:ss a
        String rawDate = statement.getCreatedAt();
        try {
            // Input is expected as 24-hour "yyyy-MM-dd HH:mm:ss", and the output puts the date and
            // a 12-hour time on two lines; if parsing throws, the raw string is shown.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy\nhh:mm:ss a", Locale.getDefault());
            Date date = sdf.parse(rawDate);
            if (date != null) {
                rawDate = displayFormat.format(date);
            }
        } catch (Exception e) {
            // Use raw date if parsing fails
        }
        holder.dateTime.setText(rawDate);

        // Even positions get the white color resource and odd positions a fixed color.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
    }

    /**
     * Turns an entry's detail text into a label with an optional prefix; an empty prefix adds
     * nothing, not even a space.
     */
    private String formatGameDetail(String prefix, String detail) {
        if (detail == null || detail.isEmpty()) return prefix;

        String gameName = detail;
        boolean isId = false;
        boolean found = false;

        // 1. Check if the whole detail is just a game ID (e.g. "154")
        if (detail.matches("\\d+") || detail.toLowerCase().startsWith("id:")) {
            isId = true;
            // Keeps only the digits, so "id:154" and "154" both match a game whose id is "154". A
            // match takes that game's name, while a null list or no match ends with "".
            String id = detail.replaceAll("[^0-9]", "");
            
            // Try to get name from cached list
            List<DataGameList.Data> gameList = DashboardFragment.getGameList();
            if (gameList != null) {
                for (DataGameList.Data game : gameList) {
                    if (game.getId().equals(id)) {
                        gameName = game.getName();
                        found = true;
                        break;
                    }
                }
            }
            // If name not found for a pure ID, skip showing it
            if (!found) return "";
        }

        // 2. Check for format like "25:154:150" or "Mumbai:SRIDEVI:100". An id detail such as
        // "id:154" was resolved above and is shown by name below.
        if (!isId && detail.contains(":")) {
            String[] parts = detail.split(":");
            // A detail such as "abc:" splits into a single part and falls through to the bracketed
            // form below.
            if (parts.length >= 2) {
                StringBuilder formatted = new StringBuilder();
                if (!prefix.isEmpty()) {
                    formatted.append(prefix).append(" ");
                }
                formatted.append("( ");
                // start marks where the names begin, so the first kept part gets no separator.
                // With prefix "Win", "Mumbai:SRIDEVI:100" becomes "Win ( Mumbai : SRIDEVI ) :
                // 100".
                int start = formatted.length();

                // Process all parts except the last one (which is amount)
                for (int i = 0; i < parts.length - 1; i++) {
                    String part = parts[i].trim();
                    // ID parts are skipped, everything else is appended after a separator from
                    // the part before it
                    if (!part.matches("\\d+") && !part.toLowerCase().startsWith("id:")) {
                        if (formatted.length() > start) {
                            formatted.append(" : ");
                        }
                        formatted.append(part);
                    }
                }

                // The last part is always treated as the amount, even when it is not a number.
                String amount = parts[parts.length - 1].trim();
                formatted.append(" ) : ").append(amount);
                return formatted.toString();
            }
        }

        // 3. Handle plain game name or non-ID details
        if (isId && !found) {
             return "";
        }

        // A resolved id, or a plain detail without a colon, is wrapped in brackets; for example,
        // prefix "Win" and name X give "Win ( X )".
        return (prefix.isEmpty() ? "" : prefix + " ") + "( " + gameName + " )";
    }

    @Override
    public int getItemCount() {
        return modelWalletArrayList.size();
    }

    /**
     * Looks up the row's views once; amount is bound to the view whose id is coins.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView bonusName, amount, dateTime, tv_previous_amount, tv_current_amount;
        LinearLayout ll_wallet;

        public ViewHolder(View itemView) {
            super(itemView);

            bonusName = itemView.findViewById(R.id.bonusName);
            amount = itemView.findViewById(R.id.coins);
            dateTime = itemView.findViewById(R.id.dateTime);
            ll_wallet = itemView.findViewById(R.id.ll_wallet);
            tv_previous_amount = itemView.findViewById(R.id.tv_previous_amount);
            tv_current_amount = itemView.findViewById(R.id.tv_current_amount);
        }
    }
}
