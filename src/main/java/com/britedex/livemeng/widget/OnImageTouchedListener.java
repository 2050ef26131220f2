/*
 * Declares a single no-argument callback for image touch notifications.
 */
package com.britedex.livemeng.widget;

/**
 * 图片点击事件监听接口
 */
public interface OnImageTouchedListener {
    void onImageTouched();
}
