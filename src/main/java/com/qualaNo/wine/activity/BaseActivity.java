/*
 * The base for the app's screens. Each screen is registered with SysApplication when it is
 * created, and the class holds the fields that subclasses use for their single HTTP request.
 */
package com.qualaNo.wine.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qualaNo.wine.controller.SysApplication;
import com.qualaNo.wine.util.HttpAsyncTask;

/**
 * Every plain screen: it holds the screen's request and its step, and is closed by
 * SysApplication.exit().
 */
public class BaseActivity extends Activity {
	/**
	 * Subclasses treat a non-null task as a request in flight and clear it in their callbacks.
	 */
	protected HttpAsyncTask mAsyncTask;
	/**
	 * The step lets a shared callback tell which request has answered.
	 */
	protected int mTaskStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered before the subclass sets up its layout.
		SysApplication.getInstance().addActivity(this);
	}
}
