/*
 * Gates both of ViewPager's touch entry points on one flag, so when it is off the pager neither
 * takes drags from its children nor scrolls itself, while setCurrentItem still works.
 */
package com.brinevan.ion.uiobjects;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages can still be changed from code.
 */
public class DisableableViewPager extends ViewPager {

    private boolean swipeable = true;

    public DisableableViewPager(Context context) {
        super(context);
    }

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuiting skips the superclass entirely while disabled, so it tracks no drag
        // state.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
