/*
 * Binds a list of win-history records to RecyclerView rows built from the bid history item layout.
 * Each row's holder works out a display name for the game, first from the record, then from the
 * dashboard's shared game list, then from the game ID. It also formats the bid time, picks which
 * digits or panas to show from the game type and session, and chooses a pending, won or lost
 * status from the declared time, win time and win points. The adapter keeps the list it was given
 * and reads it on every bind, so edits to that list show only after the adapter is notified.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.fragment.DashboardFragment;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.responseclass.DataWin;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WonHistoryAdapter extends RecyclerView.Adapter<WonHistoryAdapter.ViewHolder> {
    /**
     * Stored as passed, so the caller and the adapter share one list.
     */
    private final List<DataWin.Data> dataList;
    Context context;

    public WonHistoryAdapter(Context context, List<DataWin.Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bid_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataWin.Data data = dataList.get(position);
        // All field filling happens in attach, so a recycled holder is fully overwritten on each
        // bind.
        holder.attach(data);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binds do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvHeader;
        private final TextView tvGameType;
        private final TextView tvDigits;
        private final TextView tvPoints;
        private final TextView tvBidId;
        private final TextView tvBidDate;
        private final TextView tvTransactionTime;
        private final TextView tvStatus;
        private final ImageView ivStatusIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
            tvGameType = itemView.findViewById(R.id.tvGameType);
            tvDigits = itemView.findViewById(R.id.tvDigits);
            tvPoints = itemView.findViewById(R.id.tvPoints);
            tvBidId = itemView.findViewById(R.id.tvBidId);
            tvBidDate = itemView.findViewById(R.id.tvBidDate);
            tvTransactionTime = itemView.findViewById(R.id.tvTransactionTime);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            ivStatusIcon = itemView.findViewById(R.id.ivStatusIcon);
        }

        public void attach(DataWin.Data data) {
            // A null session becomes empty, so the header then ends in "()"; the later session
            // checks ignore case, so the upper-casing does not affect them.
            String session = data.getSession() != null ? data.getSession().toUpperCase() : "";
            String gameName = data.getGameName();
            
            // Handle "Main Game" or missing game name
            if ((gameName == null || gameName.isEmpty() || gameName.equalsIgnoreCase("Main Game"))) {
                // Try to resolve from global game list using gameId
                List<DataGameList.Data> gameList = DashboardFragment.getGameList();
                if (gameList != null) {
                    for (DataGameList.Data game : gameList) {
                        // The first game whose ID equals the record's game ID supplies the name;
                        // if none matches, the name stays as it was and the next check handles it.
                        if (game.getId().equals(data.getGameId())) {
                            gameName = game.getName();
                            break;
                        }
                    }
                }
            }

            // If still unresolved, use Game ID
            if (gameName == null || gameName.isEmpty() || gameName.equalsIgnoreCase("Main Game")) {
                // For example, a game ID of 7 gives "Game 7".
                gameName = "Game " + data.getGameId();
            }

            tvHeader.setText(gameName + " (" + session + ")");
            tvPoints.setText(data.getBidPoints());

            tvBidId.setText(data.getGameId());

            // Set bid date and transaction time
            String biddedAt = data.getBiddedAt();
            if (biddedAt != null && biddedAt.contains(" ")) {
                // Only the text before the first space goes to the date field, while the
                // transaction line keeps the whole value; a null value takes the else branch and
                // shows "Transaction Time : null".
                String[] dateTimeParts = biddedAt.split(" ");
                tvBidDate.setText(dateTimeParts[0]);
                tvTransactionTime.setText("Transaction Time : " + biddedAt);
            } else {
                tvBidDate.setText(biddedAt);
                tvTransactionTime.setText("Transaction Time : " + biddedAt);
            }

            // A row without a game type falls to the default case.
            switch (data.getGameType() != null ? data.getGameType() : "") {
                case "single_digit":
                    tvGameType.setText("single_digit");
                    // Any session other than open, including an empty one, shows the close digit.
                    this.tvDigits.setText(session.equalsIgnoreCase("open") ?
                            data.getOpenDigit() : data.getCloseDigit());
                    break;
                case "jodi_digit":
                    tvGameType.setText("jodi_digit");
                    this.tvDigits.setText(data.getOpenDigit() + data.getCloseDigit());
                    break;
                case "single_panna":
                    // The label spells "pana" although the type key from the data is spelled
                    // "panna".
                    tvGameType.setText("single_pana");
                    this.tvDigits.setText(session.equalsIgnoreCase("open") ?
                            data.getOpenPana() : data.getClosePana());
                    break;
                case "double_panna":
                    tvGameType.setText("double_pana");
                    this.tvDigits.setText(session.equalsIgnoreCase("open") ?
                            data.getOpenPana() : data.getClosePana());
                    break;
                case "triple_panna":
                    tvGameType.setText("triple_pana");
                    this.tvDigits.setText(session.equalsIgnoreCase("open") ?
                            data.getOpenPana() : data.getClosePana());
                    break;
                case "half_sangam":
                    tvGameType.setText("half_sangam");
                    this.tvDigits.setText(session.equalsIgnoreCase("open") ?
                            data.getOpenPana() + "-" + data.getCloseDigit() : data.getOpenDigit() + "-" + data.getClosePana());
                    break;
                case "full_sangam":
                    tvGameType.setText("full_sangam");
                    this.tvDigits.setText(data.getOpenPana() + "-" + data.getClosePana());
                    break;
                default:
                    // An unknown or missing type is shown as it is, with a dash in place of
                    // digits.
                    tvGameType.setText(data.getGameType());
                    this.tvDigits.setText("-");
                    break;
            }

            // Set result status
            String winPoints = data.getWinPoints();
            String wonAt = data.getWonAt();

            // Stays 0 when win points are missing or not a number, so such a row can only show as
            // pending or lost.
            double winP = 0;
            if (winPoints != null && !winPoints.isEmpty()) {
                try {
                    winP = Double.parseDouble(winPoints);
                } catch (Exception ignored) {
                }
            }

            // Starts as true, so a declared time that is null or fails to parse leaves the row
            // treated as pending.
            boolean isWaiting = true; // true if current time < declaredAt

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date declaredDate = sdf.parse(data.getDeclaredAt());
                // Formatting and then parsing the current time drops its milliseconds, so both
                // times are compared to the second in the same pattern and time zone.
                Date currentDate = sdf.parse(sdf.format(new Date()));
                isWaiting = currentDate.getTime() < declaredDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A row is pending only while the win time is absent, the text "null" or starts with
            // "0000", and the declared time is still ahead; after that it is won or lost by
            // points, even with no win time.
            if ((wonAt == null || wonAt.isEmpty() || wonAt.equalsIgnoreCase("null") || wonAt.startsWith("0000")) && isWaiting) {
                tvStatus.setText("Best Of Luck");
                int primaryColor = ThemeHelper.getPrimaryColor(itemView.getContext());
                tvStatus.setTextColor(primaryColor);
                ivStatusIcon.setImageResource(R.drawable.ic_filter_funnel);
                // Every branch sets or clears the icon tint, because a recycled holder would
                // otherwise keep the previous row's tint.
                ivStatusIcon.setColorFilter(Color.parseColor("#000000"));
            } else if (winP > 0) {
                tvStatus.setText("Congratulations. You Won (" + winPoints + ")");
                tvStatus.setTextColor(Color.parseColor("#009688"));
                ivStatusIcon.setImageResource(R.drawable.ic_thumb_up);
                // Removes any tint left by a pending or lost row that this holder showed before.
                ivStatusIcon.clearColorFilter();
            } else {
                tvStatus.setText("Better luck next time");
                tvStatus.setTextColor(Color.parseColor("#E91E63"));
                ivStatusIcon.setImageResource(R.drawable.ic_thumb_down);
                ivStatusIcon.setColorFilter(Color.parseColor("#757575"));
            }
        }
    }
}
