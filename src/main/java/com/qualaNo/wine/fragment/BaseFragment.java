/*
 * Tab fragments extend this to hold one pending request and an int step.
 */
package com.qualaNo.wine.fragment;

import android.support.v4.app.Fragment;

import com.qualaNo.wine.util.HttpAsyncTask;

/**
 * Every tab: it holds the tab's request and its step.
 */
public class BaseFragment extends Fragment {
	protected HttpAsyncTask mAsyncTask;
	protected int mTaskStep;
}
