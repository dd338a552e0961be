package com.qualaNo.wine.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qualaNo.wine.R;

/**
 * A lazily created single instance holding one shared progress dialog.
 */
public class MyDialog_Progress {
	private static MyDialog_Progress thisInstance = null;
	private ProgressDialog dialogProgress = null;
	private Context dialogContext = null; // the context the dialog was built with
	
	private MyDialog_Progress() {
		super();
	} //end MyDialog_Progress(0)

	public static MyDialog_Progress getInstance() {
		if (thisInstance == null)
			MyDialog_Progress.load();
		
		return thisInstance;
	} //end getInstance(0)

	private synchronized static void load() {
		if (thisInstance == null)
			thisInstance = new MyDialog_Progress();
	} // end load(0)

	public void showProgress(Context context) {
		try {
			// The dialog is built for the context passed and reused while the same context asks
			// again; another context gets a new one, the old one closed first.
			if (dialogProgress == null || dialogContext != context) {
				dismissProgress();
				dialogProgress = dialog(context);
				dialogContext = context;
			}
			
			if (!dialogProgress.isShowing()) {
				dialogProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} // end try
	} //end showProgress(1)

	public void dismissProgress() {
		try {
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} // end try
	} //end dismissProgress(0)

	private ProgressDialog dialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		// show() runs first because ProgressDialog sets its own layout in onCreate. The custom
		// view set afterwards replaces that layout.
		dialog.show();

		View v = LayoutInflater.from(context).inflate(R.layout.mydialog_progress, null);
		dialog.setContentView(v);

		return dialog;
	} //end dialog(1)
} //end class MyDialog_Progress
