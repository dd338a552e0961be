/*
 * Hosts FragmentStorage in its own activity. onCreate sets pan-mode soft input, inflates the
 * container layout and registers the activity with SysApplication, then replaces the contents of
 * mLayoutStorage with the fragment.
 */
package com.qualaNo.wine.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.qualaNo.wine.R;
import com.qualaNo.wine.controller.SysApplication;
import com.qualaNo.wine.fragment.FragmentStorage;

public class StorageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_storage);
		SysApplication.getInstance().addActivity(this);
		onLoadStorageFragment();
	}
	
	private void onLoadStorageFragment() {
		Bundle bundle = new Bundle();
		// setArguments is called before the transaction, so the ShowBack flag is already in place
		// when the fragment is attached.
		bundle.putBoolean("ShowBack", true);
		FragmentStorage fg = new FragmentStorage();
		fg.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.mLayoutStorage, fg);
		fragmentTransaction.commit();
	}

}
