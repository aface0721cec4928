/*
 * Watches every gesture in dispatchTouchEvent before the ViewPager sees it: a down saves its point
 * and reports touch on, an up or cancel reports touch off, and an up close enough to its down is
 * passed to the click listener with the current page. The noScroll flag blocks interception and
 * swiping while still consuming events.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * The boot-ad pager: tells its listeners when a finger is on it and when a page is tapped, and
 * can be locked on its page.
 */
public class RootAdsViewPager extends ViewPager {

    public interface OnAdPagerItemClickListener {
        void onItemClick(int position);
    }

    public interface OnAdTouchListener {
        void onTouch(boolean isTouch);
    }

    private boolean noScroll;
    private OnAdPagerItemClickListener itemClickListener;
    private OnAdTouchListener touchListener;
    /**
     * Set on each ACTION_DOWN and read on the matching ACTION_UP.
     */
    private float downX, downY;

    public RootAdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setOnRootAdsPagerItemClickListener(OnAdPagerItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnRootAdsViewPagerTouchListener(OnAdTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                onTouch(true);
                break;
            case MotionEvent.ACTION_UP:
                onTouch(false);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A tap needs both axes under the scaled touch slop: with a slop of 16 px, a lift
                // 10 px right and 3 px down reports the page, while one 20 px right does not.
                if (itemClickListener != null && Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
                    itemClickListener.onItemClick(getCurrentItem());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouch(false);
                break;
        }
        // Events always continue to the ViewPager, so the listeners observe without stopping
        // paging or child clicks.
        return super.dispatchTouchEvent(ev);
    }

    private void onTouch(boolean isTouch) {
        if (touchListener != null) {
            touchListener.onTouch(isTouch);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a locked pager still takes the touch, so that the lift that makes a tap reaches it
        return noScroll || super.onTouchEvent(ev);
    }
}
