package com.valnemex.matkaapp.shareprefclass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtility {

    /**
     * Checks if the market is currently open based on opening and closing time strings.
     * Format expected: "hh:mm a" (e.g., "10:00 AM")
     */
    public static boolean isMarketOpen(String openTimeStr, String closeTimeStr) {
        if (openTimeStr == null || openTimeStr.isEmpty() || closeTimeStr == null || closeTimeStr.isEmpty()) {
            return true; // Default to open if data is missing
        }

        try {
            // Times parse against the English AM/PM markers the server sends, whatever the device
            // language. A string that fails to parse counts as open.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            Date openTime = sdf.parse(openTimeStr);
            Date closeTime = sdf.parse(closeTimeStr);

            if (openTime == null || closeTime == null) return true;

            // The checks below use after/before, so both ends of the window are exclusive. The
            // current time keeps its seconds.
            Calendar current = Calendar.getInstance();
            
            // Set open time to today with current date
            Calendar open = Calendar.getInstance();
            // A parsed time falls on the epoch date, so only its hour and minute are kept and the
            // date is replaced with today's.
            open.setTime(openTime);
            open.set(Calendar.YEAR, current.get(Calendar.YEAR));
            open.set(Calendar.MONTH, current.get(Calendar.MONTH));
            open.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
            open.set(Calendar.SECOND, 0);
            open.set(Calendar.MILLISECOND, 0);

            // Set close time to today with current date
            Calendar close = Calendar.getInstance();
            close.setTime(closeTime);
            close.set(Calendar.YEAR, current.get(Calendar.YEAR));
            close.set(Calendar.MONTH, current.get(Calendar.MONTH));
            close.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
            close.set(Calendar.SECOND, 0);
            close.set(Calendar.MILLISECOND, 0);

            // Handle the case where close time is on the next day
            if (close.before(open)) {
                // If current time is before today's open time (early morning),
                // the market may still be open from yesterday
                if (current.before(open)) {
                    // Check the window from "Yesterday Open" to "Today Close"
                    Calendar yesterdayOpen = (Calendar) open.clone();
                    // Example: open 10:00 PM, close 02:00 AM, now 01:00 AM. The window is
                    // yesterday 22:00 to today 02:00, so the market is open.
                    yesterdayOpen.add(Calendar.DATE, -1);
                    return current.after(yesterdayOpen) && current.before(close);
                } else {
                    // current >= open (same day late evening), 
                    // so it's open until tomorrow's close
                    Calendar tomorrowClose = (Calendar) close.clone();
                    // Example: at 11:00 PM the window runs from today 22:00 to tomorrow 02:00.
                    tomorrowClose.add(Calendar.DATE, 1);
                    return current.after(open) && current.before(tomorrowClose);
                }
            } else {
                // Standard case: open and close on the same day
                return current.after(open) && current.before(close);
            }

        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * Simpler version that just checks if closing time has passed for today.
     */
    public static boolean isCloseTimePast(String closeTimeStr) {
        // A missing or unparsable time counts as not yet passed.
        if (closeTimeStr == null || closeTimeStr.isEmpty()) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            Date closeTime = sdf.parse(closeTimeStr);
            if (closeTime == null) return false;

            Calendar current = Calendar.getInstance();
            Calendar close = Calendar.getInstance();
            close.setTime(closeTime);
            close.set(Calendar.YEAR, current.get(Calendar.YEAR));
            close.set(Calendar.MONTH, current.get(Calendar.MONTH));
            close.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
            close.set(Calendar.SECOND, 0);
            close.set(Calendar.MILLISECOND, 0);

            // This only compares against today's date. Example: a close of "12:30 AM" counts as
            // past from 00:30 for the rest of the day.
            return current.after(close);
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isOpenTimePast(String openTimeStr) {
        // Applies the same check to an opening time: true once that time has passed today.
        return isCloseTimePast(openTimeStr);
    } 

}
