/*
 * Animates a processing indicator by cycling its text through one, two and three dots every 300 ms
 * on the view's own message queue; show() restarts the cycle and hide() cancels it.
 */
package com.cyvolio.niux.mobilegame.sdk.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 处理中的进度点: show() 显示并循环显示一到三个点, hide() 停止并隐藏
 */
public class AnimationDot extends TextView {
    private static final long STEP_TIME = 300;
    private int mDots;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // Cycles 1→2→3→1: from 3 it gives 3 % 3 + 1 = 1, and the first run after construction
            // gives 0 % 3 + 1 = 1.
            mDots = mDots % 3 + 1;
            setText("...".substring(0, mDots));
            postDelayed(this, STEP_TIME);
        }
    };

    public AnimationDot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        // Removing first keeps repeated show() calls from stacking several self-reposting steps.
        removeCallbacks(mStep);
        setVisibility(VISIBLE);
        post(mStep);
    }

    public void hide() {
        removeCallbacks(mStep);
        setVisibility(GONE);
    }
}
