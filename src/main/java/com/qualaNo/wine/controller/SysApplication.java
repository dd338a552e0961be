/*
 * Keeps two lists of open activities on one singleton so a whole group of screens can be finished
 * at once. Callers register screens, then call one of the exit methods, and an activity stays
 * listed until that happens.
 */
package com.qualaNo.wine.controller;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open screens: exitSubAll() closes the purchase chain (details, order confirm,
 * success) so that the main screen shows again; exit() closes every screen.
 */
public class SysApplication {
	private List<Activity> mList = new LinkedList<Activity>();
	private List<Activity> mSubList = new LinkedList<Activity>();

	private SysApplication() {
	}

	/**
	 * This class loads on the first getInstance call, so the single instance is built then, and
	 * class loading keeps it to one copy.
	 */
	private static class InstanceHolder {
		private static final SysApplication INSTANCE = new SysApplication();
	}

	public static SysApplication getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void addActivity(Activity activity) {
		if (!mList.contains(activity)) {
			mList.add(activity);
		}
	}

	public void addSubActivity(Activity activity) {
		if (!mSubList.contains(activity)) {
			mSubList.add(activity);
		}
	}

	public void exitSubAll() {
		for (Activity activity : mSubList) {
			activity.finish();
		}
		mSubList.clear();
	}

	public void exit() {
		exitSubAll();
		for (Activity activity : mList) {
			activity.finish();
		}
		mList.clear();
	}
}
