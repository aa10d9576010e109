/*
 * Turns off the ViewPager's own touch handling, so only code moves between pages.
 */
package com.valnemex.matkaapp.adapterclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes. Pages change only through setCurrentItem (the bottom bar, the
 * tabs and the menus); touches still reach the page's own views.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never taking the gesture from the children leaves them all touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also leaves touches that reach the pager itself unconsumed, so they go
        // up to its parent instead of scrolling pages.
        return false;
    }
}
