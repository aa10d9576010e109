/*
 * Renders history rows for bid results, one DataDisawarWin.Data per row, with all field mapping
 * done in the holder's bind method. bind fills the header, points, id, date and transaction time,
 * picks a label and digit text from the game type, and then chooses one of three status looks from
 * the won time and the win points. The holder is an inner class, but it reads only its own views
 * and the item passed in.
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
import com.valnemex.matkaapp.responseclass.DataDisawarWin;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.List;

public class DisaWonHistoryAdapter extends RecyclerView.Adapter<DisaWonHistoryAdapter.ViewHolder> {

    /**
     * Kept by reference; the adapter makes no copy.
     */
    private final List<DataDisawarWin.Data> dataList;
    Context context;

    public DisaWonHistoryAdapter(Context context, List<DataDisawarWin.Data> dataList) {

        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bid_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataDisawarWin.Data data = dataList.get(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once in the constructor, so bind makes no findViewById calls per
         * row.
         */
        private final TextView tvHeader, tvGameType, tvDigits, tvPoints, tvBidId, tvBidDate, tvTransactionTime, tvStatus;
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

        public void bind(DataDisawarWin.Data data) {
            // Main Header Title - use game_name if available, else construct from game_id
            String gameNameStr = data.getGameName();
            // An empty name or the literal "Main Game" in any case is also replaced, e.g. game id
            // 12 gives "Jackpot 12".
            if (gameNameStr == null || gameNameStr.isEmpty() || gameNameStr.equalsIgnoreCase("Main Game")) {
                gameNameStr = "Jackpot " + data.getGameId();
            }
            tvHeader.setText(gameNameStr);

            // Bid Points
            tvPoints.setText(data.getBidPoints());

            // Bid ID
            tvBidId.setText(data.getGameId());

            // Parse Date and Time from bidded_at
            String biddedAt = data.getBiddedAt();
            // The date cell takes the text before the first space, while the transaction line
            // always shows the full value; without a space the whole value goes to both.
            if (biddedAt != null && biddedAt.contains(" ")) {
                String[] parts = biddedAt.split(" ");
                tvBidDate.setText(parts[0]);
                tvTransactionTime.setText("Transaction Time : " + biddedAt);
            } else {
                tvBidDate.setText(biddedAt);
                tvTransactionTime.setText("Transaction Time : " + biddedAt);
            }

            // Game-specific Header (Left Digit, Right Digit, etc.) and Digit Value
            String gameType = data.getGameType();
            // Jodi joins left and right digits, e.g. 3 and 8 give "38". Any other type, or none,
            // shows its raw type name and "-" as the digit.
            switch (gameType != null ? gameType : "") {
                case "left_digit":
                    tvGameType.setText("Left Digit");
                    tvDigits.setText(data.getLeft_digit());
                    break;
                case "right_digit":
                    tvGameType.setText("Right Digit");
                    tvDigits.setText(data.getRight_digit());
                    break;
                case "jodi_digit":
                    tvGameType.setText("Jodi Digit");
                    tvDigits.setText(data.getLeft_digit() + data.getRight_digit());
                    break;
                default:
                    tvGameType.setText(data.getGameType());
                    tvDigits.setText("-");
                    break;
            }

            // Status Logic: won_at should not be null and win_points should be > 0
            String winPoints = data.getWinPoints();
            String wonAt = data.getWonAt();

            // Missing or unparseable win points count as zero, so a settled bid with such a value
            // shows as a loss.
            double winP = 0;
            if (winPoints != null && !winPoints.isEmpty()) {
                try {
                    winP = Double.parseDouble(winPoints);
                } catch (Exception ignored) {}
            }

            // A missing won time, the text "null", or a zeroed timestamp beginning with "0000"
            // means the bid is not settled yet, whatever the win points say.
            if (wonAt == null || wonAt.isEmpty() || wonAt.equalsIgnoreCase("null") || wonAt.startsWith("0000")) {
                tvStatus.setText("Best Of Luck");
                tvStatus.setTextColor(ThemeHelper.getPrimaryColor(itemView.getContext()));
                ivStatusIcon.setImageResource(R.drawable.ic_filter_funnel);
                ivStatusIcon.setColorFilter(Color.parseColor("#000000"));
            } else {
                // A settled bid with positive points is a win, e.g. "150" parses to 150.0 and the
                // raw text is shown in brackets; zero, negative or unparsed points give the loss
                // look.
                if (winP > 0) {
                    tvStatus.setText("Congratulations. You Won (" + winPoints + ")");
                    tvStatus.setTextColor(Color.parseColor("#009688")); // Teal/Green
                    ivStatusIcon.setImageResource(R.drawable.ic_thumb_up);
                    // Cleared so the thumb icon keeps its own colours, since a recycled holder may
                    // still carry the tint set for another status.
                    ivStatusIcon.clearColorFilter();
                } else {
                    tvStatus.setText("Better luck next time");
                    tvStatus.setTextColor(Color.parseColor("#E91E63")); // Pink
                    ivStatusIcon.setImageResource(R.drawable.ic_thumb_down);
                    ivStatusIcon.setColorFilter(Color.parseColor("#757575"));
                }
            }
        }
    }
}
