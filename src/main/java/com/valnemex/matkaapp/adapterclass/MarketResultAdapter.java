/*
 * Shows one row per market with its name and result, from a list that updateData can replace
 * wholesale.
 */
package com.valnemex.matkaapp.adapterclass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.responseclass.DataGameList;

import java.util.List;

public class MarketResultAdapter extends RecyclerView.Adapter<MarketResultAdapter.ViewHolder> {

    private List<DataGameList.Data> dataList;

    public MarketResultAdapter(List<DataGameList.Data> dataList) {
        this.dataList = dataList;
    }

    /**
     * Swaps in the new list and redraws all rows; passing null leaves the adapter empty, because
     * the count treats null as zero.
     */
    public void updateData(List<DataGameList.Data> newDataList) {
        this.dataList = newDataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Referring to item_market_result.xml
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_market_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataGameList.Data data = dataList.get(position);
        holder.marketName.setText(data.getName());

        // Result handle karein agar null ho toh "N/A" dikhayein
        String resultVal = data.getResult();
        // Only null becomes the placeholder; an empty string is shown as it is.
        holder.marketResult.setText(resultVal != null ? resultVal : "N/A");
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Declared static, so a holder keeps no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView marketName, marketResult;

        public ViewHolder(View itemView) {
            super(itemView);
            // IDs from item_market_result.xml
            marketName = itemView.findViewById(R.id.marketName);
            marketResult = itemView.findViewById(R.id.marketResult);
        }
    }
}
