/*
 * A lazily created singleton keeps the activities passed to addActivity in insertion order.
 * finish() calls finish on each of them and then empties the list, so a later call closes only
 * activities added since.
 */
package com.elneno.yqapp.widget;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录已打开的Activity，退出时全部关闭
 */
public class ExitActivityManger {
	private static ExitActivityManger instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * synchronized makes concurrent first calls share a single instance.
	 */
	public static synchronized ExitActivityManger getInstance() {
		if (instance == null) {
			instance = new ExitActivityManger();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有已添加的Activity
	 */
	public void finish() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
