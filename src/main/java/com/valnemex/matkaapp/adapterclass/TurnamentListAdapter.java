/*
 * Binds the main game list to rows of turnament_layout, showing each game's name, result, open and
 * close times and a running or closed label. Each row opens the chart URL from its own data item.
 * A row tap reaches the OnItemClickListener only when SharPrefClass reports a live user. Every
 * view is null-checked before use, so the layout may leave out any of the bound views, and
 * updateList swaps in a new list reference and redraws all rows.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.TableActivity;
import com.valnemex.matkaapp.responseclass.DataGameList;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;
import com.valnemex.matkaapp.shareprefclass.TimeUtility;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.List;

public class TurnamentListAdapter extends RecyclerView.Adapter<TurnamentListAdapter.ViewHolder> {

    private List<DataGameList.Data> dataList;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DataGameList.Data item, View view);
    }

    public TurnamentListAdapter(Context context, List<DataGameList.Data> dataList, OnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    public void updateList(List<DataGameList.Data> newList) {
        this.dataList = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.turnament_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A null list, a position past the end of the list or a null item leaves the row unbound
        // instead of throwing. getItemCount reports 0 for a null list.
        if (dataList == null || position >= dataList.size()) {
            return;
        }
        
        final DataGameList.Data data = dataList.get(position);
        if (data == null) return;

        // Set event type (game name)
        if (holder.eventType != null) {
            // A null name shows as empty text rather than the word "null", and the time and result
            // fields below follow the same rule.
            holder.eventType.setText(data.getName() != null ? data.getName() : "");
        }

        // Set theme-aware play icon
        Context context = holder.itemView.getContext();
        // The icon is resolved once per bind and used for both states, so it never changes with
        // market status; only the label text and its colour do.
        int playIconRes = ThemeHelper.getPlayIconDrawable(context);
        
        if (holder.marketOpen != null) {
            holder.marketOpen.setVisibility(View.VISIBLE);
        }
        
        // Set default play icon based on theme
        if (holder.eventStatus != null) {
            holder.eventStatus.setImageResource(playIconRes);
            // Theme-aware icons should retain their original colors
        }

        if (holder.marketOpen != null) {
            // A game is running only when its market_open flag is set and TimeUtility does not
            // report its close time as past. A game flagged open whose close time has gone by
            // shows "Closed For Today".
            boolean isRunning = (data.isMarket_open() && !TimeUtility.isCloseTimePast(data.getClose_time()));

            if (isRunning) {
                holder.marketOpen.setText(" Running Now");
                holder.marketOpen.setTextColor(ContextCompat.getColor(context, R.color.green));
                // Ensure theme-aware play icon is set
                if (holder.eventStatus != null) {
                    holder.eventStatus.setImageResource(playIconRes);
                    // Theme-aware icons should retain their original colors
                }
            } else {
                holder.marketOpen.setText(" Closed For Today");
                holder.marketOpen.setTextColor(ContextCompat.getColor(context, R.color.red));
                // Also set the theme-aware icon for closed state
                if (holder.eventStatus != null) {
                    holder.eventStatus.setImageResource(playIconRes);
                    // Theme-aware icons should retain their original colors
                }
            }
        }

        // Apply theme-aware text color to result number
        if (holder.eventNumber != null) {
            holder.eventNumber.setTextColor(ThemeHelper.getPrimaryColor(context));
        }

        // Set time values
        if (holder.openingTime != null) {
            holder.openingTime.setText(data.getOpen_time() != null ? data.getOpen_time() : "");
        }

        if (holder.closingTime != null) {
            holder.closingTime.setText(data.getClose_time() != null ? data.getClose_time() : "");
        }

        // Set event number/result
        if (holder.eventNumber != null) {
            holder.eventNumber.setText(data.getResult() != null ? data.getResult() : "");
        }

        // Set item click listener; only live users can open a game
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap from a user who is not live, or a tap when no listener was given, is
                // ignored silently.
                if (SharPrefClass.getLiveUser(v.getContext()) && listener != null) {
                    listener.onItemClick(data, v);
                }
            }
        });

        if (holder.chartTable != null) {
            holder.chartTable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(v.getContext(), TableActivity.class);
                        // The chart URL is read from this row's item at tap time. The extra key is
                        // the chart string resource's text, the same key the starline adapter
                        // uses.
                        intent.putExtra(v.getContext().getString(R.string.chart), data.getChart_url());
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // This returns 0 for a null list, so a list set to null shows an empty RecyclerView
        // instead of crashing.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * The holder is static because it reads nothing from the adapter instance. Any view the layout
     * lacks stays null here and is skipped at bind time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView eventType, eventNumber, openingTime, closingTime,marketOpen;
        ImageView eventStatus, chartTable;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            eventType = itemView.findViewById(R.id.eventType);

            eventNumber = itemView.findViewById(R.id.eventNumber);
            eventStatus = itemView.findViewById(R.id.eventStatus);
            openingTime = itemView.findViewById(R.id.openingTime);
            closingTime = itemView.findViewById(R.id.closingTime);

            chartTable = itemView.findViewById(R.id.chartTable);
            marketOpen = itemView.findViewById(R.id.marketOpen);
        }
    }
}
