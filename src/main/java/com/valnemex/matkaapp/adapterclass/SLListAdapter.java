/*
 * Binds a list of starline games to rows of s_l_turnament_layout, showing each game's name and
 * result and whether it is running now or closed for today. The list, and one chart URL shared by
 * every row, come in through the constructor and can be swapped later with updateList, which
 * redraws all rows. Tapping a row's chart icon opens TableActivity with that URL. Tapping
 * elsewhere on the row passes the game and the tapped view to the supplied OnItemClickListener.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.activityclass.TableActivity;
import com.valnemex.matkaapp.responseclass.DataStarlineGameList;
import com.valnemex.matkaapp.shareprefclass.TimeUtility;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.List;

public class SLListAdapter extends RecyclerView.Adapter<SLListAdapter.ViewHolder> {

    private List<DataStarlineGameList.Data.StarlineGame> starlineGameList;
    /**
     * One chart URL serves the whole list, not one per game. The click handlers read this field at
     * tap time, so a URL replaced by updateList also reaches rows that are already bound.
     */
    private String chartUrl;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DataStarlineGameList.Data.StarlineGame item, View view);
    }

    public SLListAdapter(Context context,
                         List<DataStarlineGameList.Data.StarlineGame> starlineGameList,
                         String chartUrl,
                         OnItemClickListener listener) {

        this.starlineGameList = starlineGameList;
        this.chartUrl = chartUrl;
        this.listener = listener;
    }

    /**
     * Stores the given list reference as is, without copying it, and then redraws every row, since
     * no item-level change notifications are sent.
     */
    public void updateList(List<DataStarlineGameList.Data.StarlineGame> newList, String newChartUrl) {
        this.starlineGameList = newList;
        this.chartUrl = newChartUrl;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.s_l_turnament_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DataStarlineGameList.Data.StarlineGame starlineGame =
                starlineGameList.get(position);

        holder.gameName.setText(starlineGame.getName());
        holder.gameResult.setText(starlineGame.getResult());

        // A game counts as running only when its play flag is set and TimeUtility does not report
        // the close time as past for the value passed. If either check fails, the row shows the
        // grey-icon "Closed for Today" state.
        boolean isRunning = (starlineGame.isPlay() && !TimeUtility.isCloseTimePast(starlineGame.getName()));

        if (isRunning) {
            holder.marketOpen.setText("Running now");
            holder.marketOpen.setTextColor(Color.parseColor("#4CAF50"));
            holder.alarm_icon.setImageResource(R.drawable.clocks);
            holder.alarm_icon.setColorFilter(ThemeHelper.getPrimaryColor(holder.itemView.getContext()));
        } else {
            holder.marketOpen.setText("Closed for Today");
            holder.marketOpen.setTextColor(Color.parseColor("#D81B60"));
            holder.alarm_icon.setImageResource(R.drawable.clocks);
            holder.alarm_icon.setColorFilter(Color.parseColor("#888888"));
        }

        holder.chartTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), TableActivity.class);
                    // The extra key is the text of the chart string resource, so TableActivity
                    // must read the URL back with that same key.
                    intent.putExtra(v.getContext().getString(R.string.chart), chartUrl);
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a non-null one must be passed to
                // the constructor.
                listener.onItemClick(starlineGame, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return starlineGameList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView gameName, gameResult, marketOpen;
        ImageView gamePlay, chartTable,alarm_icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            gameName = itemView.findViewById(R.id.gameName);
            gameResult = itemView.findViewById(R.id.gameResult);
            gamePlay = itemView.findViewById(R.id.gamePlay);
            marketOpen = itemView.findViewById(R.id.marketOpen);
            chartTable = itemView.findViewById(R.id.chartTable);
            alarm_icon = itemView.findViewById(R.id.alarm_icon);
        }
    }
}
