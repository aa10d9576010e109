/*
 * Binds each queued Desawar bid into the shared playing_layout row, hides the session and pana
 * parts, and turns the bid's game type into a label and a digit text. The list is held by
 * reference, not copied, so the caller changes it and then notifies the adapter; getItemCount and
 * binding always read its current state. A tap on a row's cross button goes back through
 * OnItemClickListener with that row's current adapter position.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.saras777s.R;
import com.valnemex.matkaapp.responseclass.DataDesawarBid;

import java.util.List;

/**
 * Lists queued Desawar bids, one row per entry, in the same row layout as PlayingAdapter. The
 * cross button reports the row position to the listener; the caller removes the entry and
 * refreshes the list.
 */
public class DesawarBAdapter extends RecyclerView.Adapter<DesawarBAdapter.ViewHolder> {

    /**
     * The caller's own list, which this adapter reads but never changes.
     */
    private final List<DataDesawarBid> desawarBidList;
    /**
     * Fixed at construction; the same listener serves every row.
     */
    private final OnItemClickListener listener;
    public Context context;

    /**
     * Receives the adapter position of the row whose cross was tapped, which is valid for the list
     * as it stood at that moment.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public DesawarBAdapter(Context context, List<DataDesawarBid> desawarBidList, OnItemClickListener listener) {
        this.context = context;
        this.desawarBidList = desawarBidList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playing_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(desawarBidList.get(position));
    }

    @Override
    public int getItemCount() {
        return desawarBidList.size();
    }

    /**
     * Looks up the row's views and sets the cross listener once per holder, so rebinding only
     * changes text and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView digit;
        private final ShapeableImageView crossBtn;
        private final MaterialTextView session;
        private final MaterialTextView points;
        private final View viewSession;
        private final LinearLayout ll_session;
        private final MaterialTextView digitsText;
        private final LinearLayout ll_pana;

        public ViewHolder(View itemView) {
            super(itemView);
            digit = itemView.findViewById(R.id.digit);
            crossBtn = itemView.findViewById(R.id.crossBtn);
            session = itemView.findViewById(R.id.session);
            points = itemView.findViewById(R.id.points);
            viewSession = itemView.findViewById(R.id.viewSession);
            ll_session = itemView.findViewById(R.id.ll_session);
            digitsText = itemView.findViewById(R.id.digitsText);
            ll_pana = itemView.findViewById(R.id.ll_pana);

            crossBtn.setOnClickListener(v -> {
                // The position is read at click time, so it is right even if rows moved since
                // this holder was bound. A null listener makes the button do nothing.
                int position = getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            });
        }

        public void bind(DataDesawarBid bid) {
            // Bid points are shown exactly as received, with no formatting.
            points.setText(bid.getBid_points());

            // Desawar bids have no session and no pana, so those parts of the row are always
            // hidden.
            session.setVisibility(View.GONE);
            viewSession.setVisibility(View.GONE);
            ll_session.setVisibility(View.GONE);
            ll_pana.setVisibility(View.GONE);

            // These defaults stay unless the switch below matches one of the three known types.
            String digitValue = "-";
            // Unknown game types show the raw type name and "-" as the digit.
            String nameLabel = bid.getGame_type();

            // String.valueOf turns a null game type into "null", so the switch cannot throw; such
            // a bid gets a null label and "-" as its digit.
            switch (String.valueOf(bid.getGame_type())) {
                case "left_digit":
                    nameLabel = "Left Digit";
                    digitValue = textOf(bid.getLeft_digit());
                    break;

                case "right_digit":
                    nameLabel = "Right Digit";
                    digitValue = textOf(bid.getRight_digit());
                    break;

                case "jodi_digit":
                    nameLabel = "Jodi";
                    // The two digits joined as text: left "4" and right "7" show "47".
                    digitValue = textOf(bid.getLeft_digit()) + textOf(bid.getRight_digit());
                    break;
            }

            digit.setText(digitValue);
            digitsText.setText(nameLabel);
        }

        /**
         * A missing digit becomes an empty string, so it never shows as "null", whether alone or
         * joined.
         */
        private String textOf(String value) {
            return value == null ? "" : value;
        }
    }
}
