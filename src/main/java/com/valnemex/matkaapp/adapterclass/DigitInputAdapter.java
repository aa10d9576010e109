/*
 * Shows a list of numbers, each with a points field, and keeps the entered points in a map keyed
 * by number text rather than by row. Because the map is separate from the lists, filtering the
 * visible rows with filterByDigit or clearFilter keeps points already typed for rows that are now
 * hidden, and getPointsMap returns the live map with all of them. clearData empties the map and
 * redraws, which blanks every field.
 */
package com.valnemex.matkaapp.adapterclass;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigitInputAdapter extends RecyclerView.Adapter<DigitInputAdapter.ViewHolder> {

    /**
     * Both lists are copies of the given list: fullList stays fixed as the source for filtering,
     * while displayList holds the rows currently shown.
     */
    private List<String> fullList;
    private List<String> displayList;
    /**
     * Holds only numbers with non-empty input; clearing a field removes its key.
     */
    private Map<String, String> pointsMap = new HashMap<>();

    public DigitInputAdapter(List<String> digitList) {
        this.fullList = new ArrayList<>(digitList);
        this.displayList = new ArrayList<>(digitList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_digit_input, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String digit = displayList.get(position);
        holder.tvDigit.setText(digit);

        // The old watcher is detached first so that filling in the stored value does not write it
        // back under the wrong number after recycling.
        if (holder.textWatcher != null) {
            holder.etPoints.removeTextChangedListener(holder.textWatcher);
        }

        holder.etPoints.setText(pointsMap.get(digit) != null ? pointsMap.get(digit) : "");

        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pointsMap.put(digit, s.toString());
                } else {
                    pointsMap.remove(digit);
                }
            }
        };
        holder.etPoints.addTextChangedListener(holder.textWatcher);
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    /**
     * Rebuilds displayList from fullList, keeping its order. Mode 2 keeps numbers that start with
     * the filter digit; modes 3 to 5 and 9 to 11 keep numbers whose digit sum ends in it, e.g.
     * "128" sums to 11 and passes filter 1. Any other mode keeps every number.
     */
    public void filterByDigit(int filterDigit, int gameMode) {
        displayList.clear();
        for (String numStr : fullList) {
            if (gameMode == 2) { // Match by first digit
                if (numStr.startsWith(String.valueOf(filterDigit))) displayList.add(numStr);
            } else if ((gameMode >= 3 && gameMode <= 5) || (gameMode >= 9 && gameMode <= 11)) {
                // Match by sum of all digits % 10
                int digitSum = 0;
                for (char c : numStr.toCharArray()) digitSum += Character.getNumericValue(c);
                if (digitSum % 10 == filterDigit) displayList.add(numStr);
            } else {
                // No filter, show all
                displayList.add(numStr);
            }
        }
        notifyDataSetChanged();
    }

    public void clearFilter() {
        displayList.clear();
        displayList.addAll(fullList);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own map, not a copy, so later edits appear in it and changes made by
     * the caller affect what the rows show.
     */
    public Map<String, String> getPointsMap() {
        return pointsMap;
    }

    public void clearData() {
        pointsMap.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDigit;
        EditText etPoints;
        TextWatcher textWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDigit = itemView.findViewById(R.id.tvDigit);
            etPoints = itemView.findViewById(R.id.etPoints);
        }
    }
}
