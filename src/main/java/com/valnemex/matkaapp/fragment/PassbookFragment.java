package com.valnemex.matkaapp.fragment;

import androidx.fragment.app.Fragment;

// PLACEHOLDER: written for real by its issue.
public class PassbookFragment extends Fragment {
    public static void recall() {
    }
}
