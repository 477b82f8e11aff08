/*
 * Stand-in for the SlidingMenu library, which no package registry reachable here serves. Written
 * from BaseActivity's calls only: the menu is shown over the left edge of the content rather than
 * slid in, and touch mode, fade degree and mode are only kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final LinearLayout mBehind;
    private final FrameLayout mMenuFrame;
    private final View mShadow;
    private int mTouchModeAbove;
    private float mFadeDegree;
    private int mMode;
    private OnOpenedListener mOnOpenedListener;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        mMenuFrame = new FrameLayout(activity);
        mShadow = new View(activity);
        mBehind = new LinearLayout(activity);
        mBehind.addView(mMenuFrame);
        mBehind.addView(mShadow);
        mBehind.setVisibility(GONE);
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Moves the activity's current content into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this);
    }

    /**
     * Inflates the menu layout at the left edge, over the content and hidden until showMenu.
     */
    public void setMenu(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenuFrame);
        addView(mBehind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setShadowWidth(int width) {
        mShadow.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    public void setBehindWidth(int width) {
        mMenuFrame.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mBehind.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        mBehind.setVisibility(VISIBLE);
        if (mOnOpenedListener != null) {
            mOnOpenedListener.onOpened();
        }
    }

    /**
     * Hides the menu; onClosed runs after the current call has returned, as a closing slide would.
     */
    public void showContent(boolean animate) {
        mBehind.setVisibility(GONE);
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnClosedListener != null) {
                    mOnClosedListener.onClosed();
                }
            }
        });
    }
}
