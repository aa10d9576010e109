package com.valnemex.matkaapp.fragment;

import androidx.fragment.app.Fragment;

import com.valnemex.matkaapp.responseclass.DataStarlineGameList;

import java.util.List;

// PLACEHOLDER: written for real by its issue.
public class StarlineFragment extends Fragment {
    public static void recall() {
    }

    public static void updateData(List<DataStarlineGameList.Data.StarlineGame> games,
                                  List<DataStarlineGameList.Data.StarlineRates> rates, String chart) {
    }
}
