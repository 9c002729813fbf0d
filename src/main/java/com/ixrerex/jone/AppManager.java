package com.ixrerex.jone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.jone.http.ExecutorServiceUtil;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open activities (BaseActivity adds and removes itself), so sign-out can close them
 * all.
 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// A copy, because each finished activity removes itself in onDestroy.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * Closes every activity and stops the app's worker threads.
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		context.stopService(new Intent(context, MyService.class));
		ExecutorServiceUtil.shutdownAll();
	}
}
