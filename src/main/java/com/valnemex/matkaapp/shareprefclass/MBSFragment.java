/*
 * Shows a confirmation bottom sheet whose only behaviour comes from a callback field set by the
 * one-argument constructor. Nothing reads fragment arguments or saved state. What Confirm does
 * therefore depends on how this instance was built, and the click handler checks the field for
 * null before calling it.
 */
package com.valnemex.matkaapp.shareprefclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.saras777s.R;

/**
 * Bottom sheet asking the user to confirm a bid submission. Confirm calls the listener and closes
 * the sheet; Cancel only closes it.
 *
 * The listener is not saved with the fragment. A sheet re-created by the system (after rotation,
 * say) has none, and its Confirm then only closes it.
 */
public class MBSFragment extends BottomSheetDialogFragment {

    /**
     * A single-method interface, so callers can pass a lambda.
     */
    public interface OnConfirmClick {
        void onConfirmClick();
    }

    /**
     * Null when the sheet was built through the no-argument constructor, system re-creation
     * included.
     */
    private OnConfirmClick onConfirmClick;

    /**
     * Needed by the system to re-create the sheet.
     */
    public MBSFragment() {
    }

    /**
     * Keeps the callback; the view and its click handlers are set up later, in onCreateView.
     */
    public MBSFragment(OnConfirmClick onConfirmClick) {
        this.onConfirmClick = onConfirmClick;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // No ThemeHelper pass here: the sheet takes its colours from the activity's theme, and
        // that pass would fill the outlined Cancel button with the colour of its own text.
        View view = inflater.inflate(R.layout.fragment_m_b_s, container, false);

        view.findViewById(R.id.mbsConfirmBtn).setOnClickListener(v -> {
            // The listener runs first, so its own dialogs and screens open over a still-attached
            // sheet, which closes right after.
            if (onConfirmClick != null) onConfirmClick.onConfirmClick();
            dismiss();
        });
        // Cancel never calls the listener, whatever it holds.
        view.findViewById(R.id.mbsCancelBtn).setOnClickListener(v -> dismiss());
        // Inflated with attachToRoot false, so the dialog attaches the returned view itself.
        return view;
    }
}
