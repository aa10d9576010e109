/*
 * Shows a row of filter digits with one highlighted at a time and reports the tapped digit to a
 * listener. The highlight is the row view's selected state, driven by selectedPosition.
 */
package com.valnemex.matkaapp.adapterclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;

import java.util.List;

public class FilterDigitAdapter extends RecyclerView.Adapter<FilterDigitAdapter.ViewHolder> {

    private List<String> digits;
    private OnFilterClickListener listener;
    /**
     * Starts at 0, so the first digit is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public interface OnFilterClickListener {
        void onFilterClick(String digit);
    }

    public FilterDigitAdapter(List<String> digits, OnFilterClickListener listener) {
        this.digits = digits;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_digit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String digit = digits.get(position);
        holder.tvFilterDigit.setText(digit);

        holder.itemView.setSelected(selectedPosition == position);

        holder.itemView.setOnClickListener(v -> {
            int previousSelected = selectedPosition;
            // Read from the holder at tap time rather than taken from the bound position.
            selectedPosition = holder.getAdapterPosition();

            // Both rows are rebound, so the old one loses the selected state and the new one gains
            // it; tapping the current row just rebinds it.
            notifyItemChanged(previousSelected);
            notifyItemChanged(selectedPosition);

            listener.onFilterClick(digit);
        });
    }

    @Override
    public int getItemCount() {
        return digits.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFilterDigit;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFilterDigit = itemView.findViewById(R.id.tv_filter_digit);
        }
    }
}
