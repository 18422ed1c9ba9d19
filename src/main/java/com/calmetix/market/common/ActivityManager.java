/*
 * Keeps an ordered list of activities; removing by position also finishes that activity, and
 * getActivitys returns the live list itself rather than a copy.
 */
package com.calmetix.market.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	private List<Activity> mActivityList;

	public ActivityManager() {
		mActivityList = new ArrayList<>();
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public List<Activity> getActivitys() {
		return mActivityList;
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public void removeActivityByPosition(int pos) {
		if (mActivityList != null && pos < mActivityList.size()) {
			Activity activity = mActivityList.get(pos);
			activity.finish();
			mActivityList.remove(pos);
		}
	}

	/**
	 * Index of the second-to-last entry: size 3 gives 1, and with one entry or none it returns 0.
	 */
	public int getPrevPosition() {
		int prevPos = 0;
		if (mActivityList != null && mActivityList.size() > 1) {
			prevPos = mActivityList.size() - 1 - 1;
		}

		return prevPos;
	}

	public void clearActivity() {
		mActivityList.clear();
	}
}
