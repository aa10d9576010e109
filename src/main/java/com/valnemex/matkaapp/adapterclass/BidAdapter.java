/*
 * Shows placed bids as rows of pana, points and type, each with a delete icon. The adapter keeps
 * the caller's list itself rather than a copy, so the rows reflect whatever that list holds at
 * bind time, and the caller must call a notify method after changing it. A tap on the delete icon
 * only reports the row's position through the listener; removing the entry is left to the
 * listener.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.responseclass.DataPlaying;

import java.util.List;

public class BidAdapter extends RecyclerView.Adapter<BidAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller; getItemCount and onBindViewHolder read it directly, so its size and
     * order define the rows.
     */
    private List<DataPlaying> bidList;
    private OnItemClickListener listener;

    public BidAdapter(Context context, List<DataPlaying> bidList, OnItemClickListener listener) {
        this.context = context;
        this.bidList = bidList;
        this.listener = listener;
    }

    /**
     * Receives the adapter position of the row whose delete icon was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bid_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataPlaying bid = bidList.get(position);
        
        // Show the open pana, or the close pana if there is no open pana
        String digit = "";
        if (!bid.getOpen_pana().isEmpty()) {
            digit = bid.getOpen_pana();
        } else if (!bid.getClose_pana().isEmpty()) {
            digit = bid.getClose_pana();
        }
        
        // When both panas are empty the digit cell is left blank.
        holder.tvDigit.setText(digit);
        holder.tvPoint.setText(bid.getBid_points());
        
        // Map game types to display names
        String type = "";
        // Only the three panna kinds get a label: "single_panna" shows "single_pana", while any
        // other game type leaves the type cell empty.
        switch (bid.getGame_type()) {
            case "single_panna": type = "single_pana"; break;
            case "double_panna": type = "double_pana"; break;
            case "triple_panna": type = "triple_pana"; break;
            default: break;
        }
        holder.tvType.setText(type);

        // The position is read at tap time, so it stays right after rows above are removed.
        holder.ivDelete.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            // NO_POSITION means the row is being removed or not yet laid out, so the tap is
            // dropped instead of passing -1 to the listener.
            if (current != RecyclerView.NO_POSITION) listener.onItemClick(current);
        });
    }

    @Override
    public int getItemCount() {
        return bidList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDigit, tvPoint, tvType;
        ImageView ivDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDigit = itemView.findViewById(R.id.tvDigit);
            tvPoint = itemView.findViewById(R.id.tvPoint);
            tvType = itemView.findViewById(R.id.tvType);
            ivDelete = itemView.findViewById(R.id.ivDelete);
        }
    }
}
