/*
 * Lists the bids placed so far, one row per bid, showing points, session and a digit string whose
 * shape depends on the game type, with a cross button that reports the row's position to the
 * caller. The adapter reads the list it was given and has no update method, so the owner changes
 * that list in place and notifies the adapter itself. onBindViewHolder hands each item to the
 * holder's bind, which resets the session views, then picks a label and digit string for the game
 * type and hides the views that type does not use.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.saras777s.R;
import com.valnemex.matkaapp.responseclass.DataPlaying;

import java.util.List;

public class PlayingAdapter extends RecyclerView.Adapter<PlayingAdapter.ViewHolder> {

    /**
     * A final reference to the caller's list; the adapter only reads it and never edits it.
     */
    private final List<DataPlaying> dataPlayingList;
    private final OnItemClickListener listener;
    public Context context;

    /**
     * Callback for the cross button; it receives the position the row had when it was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PlayingAdapter(Context context, List<DataPlaying> dataPlayingList, OnItemClickListener listener) {
        this.context = context;
        this.dataPlayingList = dataPlayingList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playing_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataPlaying dataPlaying = dataPlayingList.get(position);
        holder.bind(dataPlaying, position, listener);
    }

    @Override
    public int getItemCount() {
        return dataPlayingList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView pana;
        private final MaterialTextView digit;
        private final ShapeableImageView crossBtn;
        private final MaterialTextView session;
        private final MaterialTextView points;
        private final View viewSession;
        private final LinearLayout ll_session;
        private final MaterialTextView panaText;
        private final MaterialTextView digitsText;
        private final LinearLayout ll_pana;

        public ViewHolder(View itemView) {
            super(itemView);
            pana = itemView.findViewById(R.id.pana);
            digit = itemView.findViewById(R.id.digit);
            crossBtn = itemView.findViewById(R.id.crossBtn);
            session = itemView.findViewById(R.id.session);
            points = itemView.findViewById(R.id.points);
            viewSession = itemView.findViewById(R.id.viewSession);
            ll_session = itemView.findViewById(R.id.ll_session);
            panaText = itemView.findViewById(R.id.panaText);
            digitsText = itemView.findViewById(R.id.digitsText);
            ll_pana = itemView.findViewById(R.id.ll_pana);
        }

        /**
         * Builds the row text from one bid and wires the cross button to the given position.
         */
        public void bind(DataPlaying dataPlaying, int position, OnItemClickListener listener) {
            points.setText(dataPlaying.getBid_points());
            session.setText(dataPlaying.getSession().toUpperCase());
            // The session views are made visible again on every bind, because jodi and full sangam
            // rows hide them and holders are recycled.
            session.setVisibility(View.VISIBLE);
            viewSession.setVisibility(View.VISIBLE);
            ll_session.setVisibility(View.VISIBLE);

            // The digit text stays "-" for a game type the switch does not list.
            String digitValue = "-";
            // Unknown game types show the raw type name
            String nameLabel = dataPlaying.getGame_type();

            // Each session-based case reads the open field when the session equals "open" in any
            // letter case, and the close field for any other session value.
            switch (dataPlaying.getGame_type()) {
                case "single_digit":
                    nameLabel = "Single Digit";
                    digitValue = dataPlaying.getSession().equalsIgnoreCase("open") ? dataPlaying.getOpen_digit() : dataPlaying.getClose_digit();
                    ll_pana.setVisibility(View.GONE);
                    break;

                case "jodi_digit":
                    nameLabel = "Jodi";
                    // Jodi joins the two digits with no separator, so open "4" and close "7" show
                    // as "47"; it has no session, so the session views are hidden.
                    digitValue = dataPlaying.getOpen_digit() + dataPlaying.getClose_digit();
                    ll_pana.setVisibility(View.GONE);
                    session.setVisibility(View.GONE);
                    viewSession.setVisibility(View.GONE);
                    ll_session.setVisibility(View.GONE);
                    break;

                case "single_panna":
                    nameLabel = "Single Pana";
                    digitValue = dataPlaying.getSession().equalsIgnoreCase("open") ? dataPlaying.getOpen_pana() : dataPlaying.getClose_pana();
                    ll_pana.setVisibility(View.GONE);
                    break;

                case "double_panna":
                    nameLabel = "Double Pana";
                    digitValue = dataPlaying.getSession().equalsIgnoreCase("open") ? dataPlaying.getOpen_pana() : dataPlaying.getClose_pana();
                    ll_pana.setVisibility(View.GONE);
                    break;

                case "triple_panna":
                    nameLabel = "Triple Pana";
                    digitValue = dataPlaying.getSession().equalsIgnoreCase("open") ? dataPlaying.getOpen_pana() : dataPlaying.getClose_pana();
                    ll_pana.setVisibility(View.GONE);
                    break;

                case "full_sangam":
                    nameLabel = "Full Sangam";
                    // Full sangam shows both panas joined by a dash, such as "123-456", and hides
                    // the session views the same way jodi does.
                    digitValue = dataPlaying.getOpen_pana() + "-" + dataPlaying.getClose_pana();
                    ll_pana.setVisibility(View.GONE);
                    session.setVisibility(View.GONE);
                    viewSession.setVisibility(View.GONE);
                    ll_session.setVisibility(View.GONE);
                    break;

                case "half_sangam":
                    nameLabel = "Half Sangam";
                    // Half sangam pairs a pana with the other side's digit: in the open session,
                    // open pana 123 and close digit 7 give "123-7"; otherwise open digit 7 and
                    // close pana 456 give "7-456".
                    digitValue = dataPlaying.getSession().equalsIgnoreCase("open") ?
                            dataPlaying.getOpen_pana() + "-" + dataPlaying.getClose_digit() :
                            dataPlaying.getOpen_digit() + "-" + dataPlaying.getClose_pana();
                    ll_pana.setVisibility(View.GONE);
                    break;
            }

            digit.setText(digitValue);
            digitsText.setText(nameLabel);

            // A new lambda is set on every bind, so the reported position matches the latest bind;
            // with a null listener, taps do nothing.
            crossBtn.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(position);
            });
        }
    }
}
