/*
 * Stand-in for the AutoScrollViewPager library, which isn't served here: a ViewPager that turns
 * its pages by itself every interval, LEFT to the next page (content moves left) and RIGHT to the
 * previous one, wrapping around when cycling, and pausing while it is touched.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private long interval = 1500;
    private int direction = RIGHT;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll = false;

    private final Runnable scrollOnce = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                // LEFT steps to the next page and any other direction, RIGHT included, steps to
                // the previous one. This is the reverse of the AutoScrollViewPager library, whose
                // scrollOnce moves LEFT to the current item minus one and RIGHT to the current
                // item plus one.
                int next = getCurrentItem() + (direction == LEFT ? 1 : -1);
                if (next < 0 || next >= count) {
                    next = cycle ? (next + count) % count : getCurrentItem();
                }
                setCurrentItem(next, true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(scrollOnce);
        postDelayed(scrollOnce, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch && autoScroll) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                removeCallbacks(scrollOnce);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                postDelayed(scrollOnce, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
