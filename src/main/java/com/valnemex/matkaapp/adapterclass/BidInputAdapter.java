/*
 * Lists digits with an editable points field each, writing whatever the user types straight back
 * into the matching BidInputModel, so the caller reads entered points from its own list. Each
 * holder keeps the watcher it last attached, so a recycled row can detach it before being rebound
 * to another model.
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
import com.valnemex.matkaapp.modelclass.BidInputModel;

import java.util.List;

public class BidInputAdapter extends RecyclerView.Adapter<BidInputAdapter.ViewHolder> {

    private List<BidInputModel> bidInputList;

    public BidInputAdapter(List<BidInputModel> bidInputList) {
        this.bidInputList = bidInputList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bid_input_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BidInputAdapter.ViewHolder holder, int position) {
        BidInputModel model = bidInputList.get(position);
        holder.tvDigit.setText(model.getDigit());

        // Without removing the old watcher, the setText below and later typing would also update
        // the model this holder showed before it was recycled.
        if (holder.textWatcher != null) {
            holder.etPoints.removeTextChangedListener(holder.textWatcher);
        }

        // Set before the new watcher is attached, so restoring the stored value does not trigger a
        // write back.
        holder.etPoints.setText(model.getPoints());

        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing the field, which stores an empty string.
                model.setPoints(s.toString());
            }
        };

        holder.etPoints.addTextChangedListener(holder.textWatcher);
    }

    @Override
    public int getItemCount() {
        return bidInputList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDigit;
        EditText etPoints;
        TextWatcher textWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDigit = itemView.findViewById(R.id.tv_digit);
            etPoints = itemView.findViewById(R.id.et_points);
        }
    }
}
