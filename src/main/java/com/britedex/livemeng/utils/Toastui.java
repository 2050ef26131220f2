/*
 * Shows toast messages using the context from BaseActivity.getInstance(), keeping the latest toast
 * in a static field.
 */
package com.britedex.livemeng.utils;

import android.widget.Toast;

import com.britedex.livemeng.ui.bast.BaseActivity;

/**
 * 控制Toast的打印
 */
public class Toastui {
    private static Toast mToast;

    public static void show(String msg){
        int duration=Toast.LENGTH_SHORT;
        // Example: an 11-character message gets LENGTH_LONG, a 10-character one LENGTH_SHORT.
        if(msg.length()>10){
            duration=Toast.LENGTH_LONG;
        }
        mToast = Toast.makeText(BaseActivity.getInstance(), msg, duration);
        mToast.show();
    }


    /**
     * 显示Toast控件
     * */
    public static void show(int msg){
        mToast = Toast.makeText(BaseActivity.getInstance(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
