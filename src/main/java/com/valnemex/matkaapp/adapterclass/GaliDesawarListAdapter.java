/*
 * Binds a list of Gali Desawar games to rows that show each game's name, close time, result and
 * whether play is open now, and passes row taps back to the caller's listener. The caller supplies
 * the list and the listener at construction and can swap the list later through updateList, which
 * redraws every row. Each bind recomputes the open state from the game's play flag and its close
 * time, and reapplies the theme's primary color, so a recycled row never keeps a previous game's
 * look.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.responseclass.DataDesawarList;
import com.valnemex.matkaapp.shareprefclass.TimeUtility;
import com.valnemex.matkaapp.util.ThemeHelper;

import java.util.List;

public class GaliDesawarListAdapter extends RecyclerView.Adapter<GaliDesawarListAdapter.ViewHolder> {
    /**
     * The list is held by reference and must not be null, since its size and items are read
     * directly.
     */
    private List<DataDesawarList.Data.GaliDesawarGame> galiDesawarGameList;
    private String chartUrl;
    private OnItemClickListener listener;

    // Constructor
    public GaliDesawarListAdapter(Context context, List<DataDesawarList.Data.GaliDesawarGame> galiDesawarGameList, String chartUrl, OnItemClickListener listener) {
        this.galiDesawarGameList = galiDesawarGameList;
        this.chartUrl = chartUrl;
        this.listener = listener;
    }

    /**
     * Replaces both the list and the chart URL, then refreshes every row rather than reporting
     * which rows changed.
     */
    public void updateList(List<DataDesawarList.Data.GaliDesawarGame> newList, String newChartUrl) {
        this.galiDesawarGameList = newList;
        this.chartUrl = newChartUrl;
        notifyDataSetChanged();
    }


    @Override
    public GaliDesawarListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.g_d_turnament_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GaliDesawarListAdapter.ViewHolder holder, int position) {
        DataDesawarList.Data.GaliDesawarGame galiDesawarGame = galiDesawarGameList.get(position);
        holder.gameName.setText(galiDesawarGame.getName());

        holder.closeTime.setText(galiDesawarGame.getTime());

        String resultVal = galiDesawarGame.getResult();
        // A result that is null, empty, or the literal text "null" in any letter case counts as
        // not declared yet and shows as "**".
        if (resultVal != null && !resultVal.isEmpty() && !resultVal.equalsIgnoreCase("null")) {
            holder.gameResult.setText(resultVal);
        } else {
            holder.gameResult.setText("**");
        }

        // Logic for Play status and Time
        boolean isRunning = galiDesawarGame.isPlay() && !TimeUtility.isCloseTimePast(galiDesawarGame.getTime());

        // A game is running only when its play flag is set and TimeUtility says its close time has
        // not passed, so a game with play set but a past close time shows as closed. Both branches
        // set the same icon and differ only in tint, label text and label color, so every bind
        // sets all of them.
        if (isRunning) {
            holder.gamePlay.setImageResource(R.drawable.baseline_play_circle_24);
            holder.gamePlay.setColorFilter(Color.WHITE);
            holder.marketOpen.setText("Running now");
            holder.marketOpen.setTextColor(Color.parseColor("#00C853"));
        } else {
            holder.gamePlay.setImageResource(R.drawable.baseline_play_circle_24);
            holder.gamePlay.setColorFilter(Color.GRAY);
            holder.marketOpen.setText("Closed for Today");
            holder.marketOpen.setTextColor(Color.parseColor("#D81B60"));
        }

        // Set dynamic theme color
        int primaryColor = ThemeHelper.getPrimaryColor(holder.itemView.getContext());

        // Alarm icon aur layout ka background color change karein
        holder.alarmIcon.setImageResource(R.drawable.baseline_history_24);

        // History icon ko primaryColor se rang dein
        holder.alarmIcon.setColorFilter(primaryColor);

        // Download/Play Button ka background rang change karein
        holder.playGameBtnLayout.setBackgroundColor(primaryColor);

        // Item Click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the game captured for this bind and the row view that was
                // tapped.
                listener.onItemClick(galiDesawarGame,v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return galiDesawarGameList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView gameName, gameResult, closeTime, marketOpen;
        ImageView chartTable, gamePlay, alarmIcon;
        View playGameBtnLayout; // Background change karne ke liye

        public ViewHolder(View itemView) {
            super(itemView);
            gameName = itemView.findViewById(R.id.gameName);
            gameResult = itemView.findViewById(R.id.gameResult);
            gamePlay = itemView.findViewById(R.id.gamePlay);
            closeTime = itemView.findViewById(R.id.closeTime);
            marketOpen = itemView.findViewById(R.id.marketOpen);
            chartTable = itemView.findViewById(R.id.chartTable);

            // Gali Desawar me alarm_icon ID use ho rahi hai, usko map karein
            alarmIcon = itemView.findViewById(R.id.alarm_icon);

            // XML me "play_game_btn_layout" ID use ho rahi hai
            playGameBtnLayout = itemView.findViewById(R.id.play_game_btn_layout);
        }

    }

    // Item click listener interface
    public interface OnItemClickListener {
        void onItemClick(DataDesawarList.Data.GaliDesawarGame galiDesawarGame, View view);
    }
}
