/*
 * Keeps the running Application in a static field so static helpers can reach its files directory,
 * and starts the system image picker for a web page's file request, answering under request code
 * 2.
 */
package com.britedex.livemeng;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import java.io.File;

/**
 * 应用入口
 */
public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // fixDirPath reads this field, so it throws a NullPointerException if called before
        // onCreate.
        instance = this;
    }

    /**
     * 创建应用的文件目录
     */
    public static void fixDirPath() {
        File dir = new File(instance.getFilesDir(), "livemeng");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 打开图片选择器，结果回到onActivityResult的请求码2
     */
    public static ValueCallback<Uri[]> openFileChooserImplForAndroid5(Activity activity, ValueCallback<Uri[]> filePathCallback) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "请选择相片"), 2);
        return filePathCallback;
    }
}
