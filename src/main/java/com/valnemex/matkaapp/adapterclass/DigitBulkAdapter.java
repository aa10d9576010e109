/*
 * Shows a grid of digit cells that switch between selected and unselected on each tap, reporting
 * every switch to a listener with the new state. The selected digits live in a set inside the
 * adapter, keyed by digit text, which the caller can also change through setSelected. Binding
 * reads that set to draw selected cells fully opaque in the theme's primary colour and the others
 * faded in black.
 */
package com.valnemex.matkaapp.adapterclass;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DigitBulkAdapter extends RecyclerView.Adapter<DigitBulkAdapter.ViewHolder> {

    private List<String> digitList;
    private OnItemClickListener listener;
    /**
     * Keyed by digit string, so repeated digits in the list share one selection state.
     */
    private Set<String> selectedDigits = new HashSet<>();

    public DigitBulkAdapter(List<String> digitList, OnItemClickListener listener) {
        this.digitList = digitList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String digit, boolean isAdded);
    }

    public void setSelected(String digit, boolean isSelected) {
        if (isSelected) selectedDigits.add(digit);
        else selectedDigits.remove(digit);
        // Redraws every row because the digit's position is not looked up.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_digit_bulk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String digit = digitList.get(position);
        holder.tvDigitValue.setText(digit);

        if (selectedDigits.contains(digit)) {
            holder.itemView.setAlpha(1.0f);
            holder.tvDigitValue.setTextColor(ThemeHelper.getPrimaryColor(holder.itemView.getContext()));
        } else {
            holder.itemView.setAlpha(0.6f);
            holder.tvDigitValue.setTextColor(Color.BLACK);
        }

        holder.itemView.setOnClickListener(v -> {
            // The set is flipped before the listener runs, so the boolean passed on is the state
            // after the tap.
            boolean isNowSelected = !selectedDigits.contains(digit);
            if (isNowSelected) selectedDigits.add(digit);
            else selectedDigits.remove(digit);
            
            notifyItemChanged(position);
            listener.onItemClick(digit, isNowSelected);
        });
    }

    @Override
    public int getItemCount() {
        return digitList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDigitValue, tvDigitPoints;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDigitValue = itemView.findViewById(R.id.tvDigitValue);
            tvDigitPoints = itemView.findViewById(R.id.tvDigitPoints);
            // The points label in this layout is always hidden in this grid.
            tvDigitPoints.setVisibility(View.GONE);
        }
    }
}
