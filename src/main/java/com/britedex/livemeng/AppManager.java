/*
 * Process-wide registry of open activities: BaseActivity adds each screen on create and removes it
 * on destroy, so AppExit can finish every one at once.
 */
package com.britedex.livemeng;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的界面
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面，进程继续运行
     */
    public void AppExit(Context context) {
        // Iterates a copy so removeActivity, reached through onDestroy, cannot modify the list
        // mid-loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
