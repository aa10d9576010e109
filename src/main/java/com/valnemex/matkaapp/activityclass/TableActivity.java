/*
 * Reuses WebSiteActivity unchanged and only reads the address from the intent extra named by
 * R.string.chart.
 */
package com.valnemex.matkaapp.activityclass;

import com.saras777s.R;

/**
 * Result chart of a market, Desawar or Starline: the chart page whose address comes under
 * R.string.chart (empty or null when the server sent none).
 */
public class TableActivity extends WebSiteActivity {

    @Override
    protected String urlKey() {
        return getString(R.string.chart);
    }
}
