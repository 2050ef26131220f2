/*
 * FrameLayout that adds no behavior of its own; only the two-argument constructor used by layout
 * inflation exists.
 */
package com.britedex.livemeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 主界面的容器
 */
public class SlidingLayout extends FrameLayout {
    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
