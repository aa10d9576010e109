/*
 * Builds and shows two modal bid dialogs: a confirmation that sums and lists the given bids
 * against the wallet, and a success notice that can only be closed with its OK button. Callers
 * pass callbacks. Submit runs the listener and then dismisses, while OK dismisses first and then
 * runs the Runnable.
 */
package com.valnemex.matkaapp.shareprefclass;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.saras777s.R;
import com.valnemex.matkaapp.adapterclass.BidConfirmationAdapter;
import com.valnemex.matkaapp.responseclass.DataPlaying;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DialogUtility {

    public interface OnBidSubmitListener {
        void onBidSubmit();
    }

    /**
     * Each bid's points string is parsed as an int, so a null or non-numeric value throws
     * NumberFormatException before the dialog appears. For example, bids "10" and "25" with a
     * wallet of 100 show 2 bids, a total of 35, "100.00" before and "65.00" after. The after value
     * can go negative, since nothing compares it with the wallet.
     */
    public static void showBidConfirmationDialog(Context context, String marketName, int totalWalletBefore, List<DataPlaying> bidList, OnBidSubmitListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bid_confirmation, null);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            // The transparent window background lets the inflated layout's own shape and corners
            // show instead of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvHeaderTitle = dialogView.findViewById(R.id.tvHeaderTitle);
        TextView tvTotalBids = dialogView.findViewById(R.id.tvTotalBids);
        TextView tvTotalBidAmount = dialogView.findViewById(R.id.tvTotalBidAmount);
        TextView tvWalletBefore = dialogView.findViewById(R.id.tvWalletBefore);
        TextView tvWalletAfter = dialogView.findViewById(R.id.tvWalletAfter);
        RecyclerView rvBids = dialogView.findViewById(R.id.rvBidConfirmation);

        // The header uses today's date on the device and is uppercased in the default locale.
        String dateStr = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        tvHeaderTitle.setText((marketName + " - " + dateStr).toUpperCase());

        int totalAmount = 0;
        for (DataPlaying bid : bidList) {
            // The sum is a plain int, so very large point values would wrap around without any
            // error.
            totalAmount += Integer.parseInt(bid.getBid_points());
        }

        tvTotalBids.setText(String.valueOf(bidList.size()));
        tvTotalBidAmount.setText(String.valueOf(totalAmount));
        // The wallet ints are cast to float only to format two decimals, and the default locale
        // decides the decimal separator.
        tvWalletBefore.setText(String.format(Locale.getDefault(), "%.2f", (float) totalWalletBefore));
        tvWalletAfter.setText(String.format(Locale.getDefault(), "%.2f", (float) (totalWalletBefore - totalAmount)));

        rvBids.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> alertDialog.dismiss());
        dialogView.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            listener.onBidSubmit();
            alertDialog.dismiss();
        });

        // The adapter receives the caller's list as it is, after the vertical layout manager has
        // been set.
        rvBids.setAdapter(new BidConfirmationAdapter(bidList));

        alertDialog.show();
    }

    public static void showSuccessDialog(Context context, Runnable onOkClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bid_success, null);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogView.findViewById(R.id.btnOk).setOnClickListener(v -> {
            alertDialog.dismiss();
            // The callback is null-checked, so callers may pass null to have OK only close the
            // dialog.
            if (onOkClick != null) onOkClick.run();
        });

        // With cancelable off, the back button and outside taps do nothing, so the OK path and its
        // callback are the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
