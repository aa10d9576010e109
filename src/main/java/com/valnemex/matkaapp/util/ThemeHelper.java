/*
 * Switches the UI between a yellow and a blue color scheme, stored as a boolean preference under
 * KEY_YELLOW_THEME that defaults to blue. applyThemeToActivity sets the style and status-bar
 * color, and it has to run before the layout is inflated for setTheme to take effect.
 * applyThemeToView and applyThemeToViews then walk a view tree depth-first, recoloring views
 * picked by ID lists or by a current color matching any of the four scheme colors. Because that
 * match covers both schemes, running the walk again after a switch recolors views set by the other
 * scheme.
 */
package com.valnemex.matkaapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.saras777s.R;
import com.valnemex.matkaapp.shareprefclass.SharPrefClass;

public class ThemeHelper {

    /**
     * Renaming this key makes choices already stored under it read back as false, which is blue.
     */
    public static final String KEY_YELLOW_THEME = "is_yellow_theme";

    /**
     * A null context reads as blue rather than failing.
     */
    public static boolean isYellowTheme(Context context) {
        if (context == null) return false;
        return SharPrefClass.getBooleanValue(context, KEY_YELLOW_THEME, false);
    }

    public static void setYellowTheme(Context context, boolean isYellow) {
        if (context == null) return;
        SharPrefClass.setBooleanValue(context, KEY_YELLOW_THEME, isYellow);
    }

    /**
     * These hex values must stay identical to the list in isThemeColor, or views colored by one
     * scheme will not be recognized and flipped by the next walk.
     */
    public static int getPrimaryColor(Context context) {
        return isYellowTheme(context) ? Color.parseColor("#FFB300") : Color.parseColor("#1A5D8E");
    }

    public static int getSecondaryColor(Context context) {
        return isYellowTheme(context) ? Color.parseColor("#FF8F00") : Color.parseColor("#1565C0");
    }

    /**
     * Returns the same values as getSecondaryColor, and this is the color used for the status bar.
     */
    public static int getDarkHeaderColor(Context context) {
        return isYellowTheme(context) ? Color.parseColor("#FF8F00") : Color.parseColor("#1565C0");
    }

    public static int getLogoDrawable(Context context) {
        return isYellowTheme(context) ? R.drawable.applogo : R.drawable.applogoblue;
    }

    public static int getPlayIconDrawable(Context context) {
        return isYellowTheme(context) ? R.drawable.play : R.drawable.playblue;
    }

    public static ColorStateList getPrimaryColorStateList(Context context) {
        return ColorStateList.valueOf(getPrimaryColor(context));
    }

    public static void applyThemeToActivity(Activity activity) {
        if (activity == null) return;
        if (isYellowTheme(activity)) {
            activity.setTheme(R.style.Theme_SattaMatka_Yellow);
        } else {
            activity.setTheme(R.style.Theme_SattaMatka_Blue);
        }
        
        Window window = activity.getWindow();
        if (window != null) {
            // The system-bar-backgrounds flag is needed for setStatusBarColor to have any effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getDarkHeaderColor(activity));
        }
    }

    public static void applyThemeToView(View root, Context context) {
        if (root == null || context == null) return;
        
        // Each getter reads the preference, so the colors and resources are resolved once here and
        // passed down the recursion instead of being read per view.
        int primary = getPrimaryColor(context);
        int darkHeader = getDarkHeaderColor(context);
        ColorStateList primaryStateList = ColorStateList.valueOf(primary);
        int logoRes = getLogoDrawable(context);
        int playRes = getPlayIconDrawable(context);
        
        traverseAndApplyTheme(root, primary, darkHeader, primaryStateList, logoRes, playRes);
    }

    /**
     * One view can pass through several steps. An ImageView with the toolbar_logo ID gets the logo
     * in step 1 and is left alone in step 4. A Button is also a TextView, so step 5 can recolor
     * its text too.
     */
    private static void traverseAndApplyTheme(View view, int primary, int darkHeader, ColorStateList primaryStateList, int logoRes, int playRes) {
        if (view == null) return;

        int id = view.getId();

        // 1. Identify specific branding items by ID
        if (id == R.id.toolbar_logo || id == R.id.logo_view || id == R.id.illustration) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(logoRes);
            }
        }
        if (id == R.id.eventStatus) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(playRes);
            }
        }

        // 2. Flexible Color matching for CardViews and other elements
        if (view instanceof CardView) {
            CardView card = (CardView) view;
            // Only the default-state card color is compared, so colors set for other states are
            // ignored.
            int currentCardColor = card.getCardBackgroundColor().getDefaultColor();
            // If it's any theme color OR specifically in our target row list
            if (isThemeColor(currentCardColor) || id == R.id.add_fund_item || id == R.id.withdraw_item || 
                id == R.id.call_item || id == R.id.card_bank_details || id == R.id.datePickerCard) {
                card.setCardBackgroundColor(primaryStateList);
            }
        }

        // 3. Button Branding
        if (view instanceof Button || view instanceof MaterialButton || view instanceof FloatingActionButton) {
            // These two IDs keep their own background tint even though they are buttons.
            if (id != R.id.dialogOkBtn && id != R.id.themeSwitch) {
                view.setBackgroundTintList(primaryStateList);
            }
        }

        // 4. Specific Icon Fixes
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            
            // These specific UI icons always take the theme primary color
            boolean alwaysPrimary = (id == R.id.alarm_icon || id == R.id.chartTable || id == R.id.icon0 || 
                                id == R.id.icon2 || id == R.id.icon3 || id == R.id.icon4 || id == R.id.icon5 || id == R.id.icon6 || 
                                id == R.id.chevron0 || id == R.id.chevron2 || id == R.id.chevron3 || id == R.id.chevron4 || id == R.id.chevron5 || id == R.id.chevron6);
            if (alwaysPrimary) {
                // Explicitly set color to the theme primary
                iv.setColorFilter(primary);
            } else if (id == R.id.toolbar_logo || id == R.id.logo_view || id == R.id.illustration || id == R.id.eventStatus || id == R.id.star_icon) {
                // Keep their specific drawable tints (or none)
            } else {
                // An icon that is not in either ID list is recolored only when its tint already
                // holds a scheme color. Otherwise the next check applies.
                ColorStateList currentTint = iv.getImageTintList();
                if (currentTint != null && isThemeColor(currentTint.getDefaultColor())) {
                    iv.setImageTintList(primaryStateList);
                } else if (view.getParent() != null && view.getParent().getParent() instanceof CardView) {
                    // Generic assumption: icon inside a row card
                    iv.setColorFilter(primary);
                }
            }
        }

        // 5. Text Title matching for common UI text elements
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            int currentTextColor = tv.getCurrentTextColor();
            // Match or force eventNumber/tv_total_points
            if (isThemeColor(currentTextColor) || id == R.id.eventNumber || id == R.id.tv_total_points) {
                tv.setTextColor(primary);
            }
        }

        // Recurse
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // Recursion follows the tree depth, so every descendant, however deep, is visited.
            for (int i = 0; i < vg.getChildCount(); i++) {
                traverseAndApplyTheme(vg.getChildAt(i), primary, darkHeader, primaryStateList, logoRes, playRes);
            }
        }
    }

    /**
     * The four strings are parsed on each call, which means once per card, tinted icon and text
     * view checked. The comparison is on the full ARGB int, so a scheme color with any alpha other
     * than FF will not match.
     */
    private static boolean isThemeColor(int color) {
        // Blue theme colors
        int cBlue1 = Color.parseColor("#1A5D8E");
        int cBlue2 = Color.parseColor("#1565C0");
        // Yellow theme colors
        int cYellow1 = Color.parseColor("#FFB300");
        int cYellow2 = Color.parseColor("#FF8F00");
        
        return color == cBlue1 || color == cBlue2 || color == cYellow1 || color == cYellow2;
    }

    /**
     * Applies the theme to the activity's whole view tree.
     */
    public static void applyThemeToViews(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window != null && window.getDecorView() != null) {
            // The decor view roots the whole window, so toolbar views and the content area are
            // walked together.
            applyThemeToView(window.getDecorView(), activity);
        }
    }
}
