/*
 * Feeds a ViewPager2 with five TransactionFragment pages, each built for the transaction type that
 * its tab position maps to.
 */
package com.valnemex.matkaapp.adapterclass;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.valnemex.matkaapp.fragment.TransactionFragment;

public class TransactionPagerAdapter extends FragmentStateAdapter {

    public TransactionPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public TransactionPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        // This count must match the cases in createFragment. ViewPager2 only asks for positions
        // below this count, so the default branch is not reached while the count stays 5.
        return 5;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Map tab position to transaction type
        int type;

        // The first three tabs are reordered against the type numbers: position 0 gives type 2,
        // position 1 gives type 0 and position 2 gives type 1. Positions 3 and 4 keep their own
        // numbers.
        switch (position) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            default:
                type = 2;
                break;
        }

        return TransactionFragment.newInstance(type);
    }
}
