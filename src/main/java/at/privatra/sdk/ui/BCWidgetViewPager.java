/*
 * ViewPager that ignores touches while paging is off: both touch hooks return false without
 * calling the pager, so swipes neither start nor continue a page change.
 */
package at.privatra.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off.
 */
public class BCWidgetViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes like a plain ViewPager until paging is turned off.
     */
    private boolean pagingEnabled = true;

    public BCWidgetViewPager(Context context) {
        super(context);
    }

    public BCWidgetViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
