/*
 * Keeps the fragments and their titles in two parallel lists that each add call appends to, and
 * serves them to the pager by index.
 */
package com.valnemex.matkaapp.adapterclass;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the dashboard pager, in the order they are added; the order is the tab index. The
 * titles label the tabs of a TabLayout set up with the pager. Only the current page is resumed;
 * the others stay started.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i of fragmentList and of titleList always describes the same page, since only add
     * changes the lists and it appends to both.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Pages must all be added before the adapter is set on the pager.
     */
    public void add(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, so the pager gets the same fragment object every time it
        // asks for a position.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
