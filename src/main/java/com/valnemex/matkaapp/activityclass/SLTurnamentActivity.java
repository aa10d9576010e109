package com.valnemex.matkaapp.activityclass;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: written for real by its issue.
public class SLTurnamentActivity extends AppCompatActivity {
}
