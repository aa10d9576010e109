/*
 * Renders a read-only summary of bids, one row per entry. Each row's digit text is built from the
 * entry's game type and session: open-session bids take the open-side fields and the rest take the
 * close side, while jodi and sangam types join both sides. The third column shows the session name
 * in upper case rather than the game type.
 */
package com.valnemex.matkaapp.adapterclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.responseclass.DataPlaying;

import java.util.List;

public class BidConfirmationAdapter extends RecyclerView.Adapter<BidConfirmationAdapter.ViewHolder> {

    private final List<DataPlaying> dataPlayingList;

    public BidConfirmationAdapter(List<DataPlaying> dataPlayingList) {
        this.dataPlayingList = dataPlayingList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bid_confirmation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataPlaying data = dataPlayingList.get(position);

        String gameType = data.getGame_type();
        // Any session other than "open", ignoring case, is treated as close.
        boolean isOpen = data.getSession().equalsIgnoreCase("open");
        String digit;

        switch (gameType) {
            case "single_digit":
                digit = isOpen ? data.getOpen_digit() : data.getClose_digit();
                break;
            case "jodi_digit":
                // The two digit strings are joined, e.g. open "4" and close "7" give "47".
                digit = data.getOpen_digit() + data.getClose_digit();
                break;
            case "half_sangam":
                // Open half sangam pairs the open pana with the close digit, and close half sangam
                // pairs the open digit with the close pana, e.g. "123-6" versus "6-123".
                digit = isOpen ? (data.getOpen_pana() + "-" + data.getClose_digit())
                        : (data.getOpen_digit() + "-" + data.getClose_pana());
                break;
            case "full_sangam":
                digit = data.getOpen_pana() + "-" + data.getClose_pana();
                break;
            case "single_panna":
            case "double_panna":
            case "triple_panna":
                digit = isOpen ? data.getOpen_pana() : data.getClose_pana();
                break;
            default:
                // Unrecognised game types show a dash instead of a digit.
                digit = "-";
        }

        holder.tvDigit.setText(digit);
        holder.tvPoints.setText(data.getBid_points());
        holder.tvType.setText(data.getSession().toUpperCase());
    }

    @Override
    public int getItemCount() {
        return dataPlayingList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDigit, tvPoints, tvType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDigit = itemView.findViewById(R.id.tvDigit);
            tvPoints = itemView.findViewById(R.id.tvPoints);
            tvType = itemView.findViewById(R.id.tvType);
        }
    }
}
