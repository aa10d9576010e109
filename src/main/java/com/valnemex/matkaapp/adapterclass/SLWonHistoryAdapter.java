/*
 * Shows a user's starline bid history, one row of item_bid_history for each DataStarlineWin.Data
 * entry. onBindViewHolder only picks the entry and hands it to ViewHolder.bind, which fills in the
 * header, points, date, game type, digits and a win or loss status. The status depends on two
 * fields together: whether a won-at date is present decides if the result is declared, and the
 * parsed win points decide won versus lost. The adapter keeps the list reference given to the
 * constructor and has no update method, so the caller owns the list's contents.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.responseclass.DataStarlineWin;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.List;

public class SLWonHistoryAdapter extends RecyclerView.Adapter<SLWonHistoryAdapter.ViewHolder> {

    private final List<DataStarlineWin.Data> dataList;
    Context context;


    public SLWonHistoryAdapter(Context context, List<DataStarlineWin.Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bid_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataStarlineWin.Data data = dataList.get(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvHeader, tvGameType, tvDigits, tvPoints;
        private final TextView tvBidId, tvBidDate, tvTransactionTime;
        private final TextView tvStatus;
        private final ImageView ivStatusIcon;

        public ViewHolder(@NonNull View itemView) {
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

        public void bind(DataStarlineWin.Data data) {
            // ================= HEADER =================
            String gameNameStr = data.getGameName();

            // A missing or empty name, or "Main Game" in any letter case, is replaced by "Starline
            // " plus the game id. For example, a row with game id 12 and no name reads "Starline
            // 12".
            if (gameNameStr == null || gameNameStr.isEmpty() || gameNameStr.equalsIgnoreCase("Main Game")) {
                gameNameStr = "Starline " + data.getGameId();
            }

            tvHeader.setText(gameNameStr);

            // ================= POINTS =================
            tvPoints.setText(data.getBidPoints());

            // ================= BID ID =================
            tvBidId.setText(data.getGameId());

            // ================= DATE / TIME =================
            String biddedAt = data.getBiddedAt();

            // Only the part before the first space is shown as the bid date, while the transaction
            // line always shows the whole value. A value with no space goes into the date field
            // unchanged, and a null value makes the transaction line read "Transaction Time :
            // null".
            if (biddedAt != null && biddedAt.contains(" ")) {
                String[] parts = biddedAt.split(" ");
                tvBidDate.setText(parts[0]);
                tvTransactionTime.setText("Transaction Time : " + biddedAt);
            } else {
                tvBidDate.setText(biddedAt);
                tvTransactionTime.setText("Transaction Time : " + biddedAt);
            }

            // ================= GAME TYPE & DIGIT/PANA =================
            String gameType = data.getGameType();

            // The "_panna" keys are shown as "_pana". An unknown or missing type is shown as
            // given, with "-" for the digits.
            switch (gameType != null ? gameType : "") {
                // Only single digit games show the digit field; the three panna types show the
                // pana field instead.
                case "single_digit":
                    tvGameType.setText("single_digit");
                    tvDigits.setText(data.getDigit());
                    break;

                case "double_panna":
                    tvGameType.setText("double_pana");
                    tvDigits.setText(data.getPana());
                    break;

                case "single_panna":
                    tvGameType.setText("single_pana");
                    tvDigits.setText(data.getPana());
                    break;

                case "triple_panna":
                    tvGameType.setText("triple_pana");
                    tvDigits.setText(data.getPana());
                    break;

                default:
                    tvGameType.setText(data.getGameType());
                    tvDigits.setText("-");
                    break;
            }

            // ================= STATUS =================
            String winPoints = data.getWinPoints();
            String wonAt = data.getWonAt();

            // Win points default to 0, and a null, empty or non-numeric value leaves them at 0.
            // Such a row therefore counts as a loss once its result is declared.
            double winP = 0;
            try {
                if (winPoints != null && !winPoints.isEmpty())
                    winP = Double.parseDouble(winPoints);
            } catch (Exception ignored) {}

            // Check if result is declared by checking wonAt date
            // If wonAt is null, empty, or contains placeholder date values, result not declared
            boolean isResultDeclared = (wonAt != null && !wonAt.isEmpty() && 
                                       !wonAt.equalsIgnoreCase("null") && 
                                       !wonAt.startsWith("0000"));

            // There are three outcomes. An undeclared result shows "Best Of Luck" in the theme's
            // primary colour. A declared result with points above 0 shows the raw points text, so
            // "90" gives "Congratulations. You Won (90)". A declared result with 0 or fewer points
            // shows the loss message.
            if (!isResultDeclared) {
                // Result not declared yet
                tvStatus.setText("Best Of Luck");
                tvStatus.setTextColor(ThemeHelper.getPrimaryColor(itemView.getContext()));
                ivStatusIcon.setImageResource(R.drawable.ic_filter_funnel);
                ivStatusIcon.setColorFilter(Color.parseColor("#000000"));
            } else if (winP > 0) {
                // Result declared and user won
                tvStatus.setText("Congratulations. You Won (" + winPoints + ")");
                tvStatus.setTextColor(Color.parseColor("#009688"));
                ivStatusIcon.setImageResource(R.drawable.ic_thumb_up);
                // Each branch sets or clears the icon's colour filter, because a recycled holder
                // otherwise keeps the filter from its previous binding.
                ivStatusIcon.clearColorFilter();
            } else {
                // Result declared but user lost
                tvStatus.setText("Better luck next time");
                tvStatus.setTextColor(Color.parseColor("#E91E63"));
                ivStatusIcon.setImageResource(R.drawable.ic_thumb_down);
                ivStatusIcon.setColorFilter(Color.parseColor("#757575"));
            }
        }

    }
}
