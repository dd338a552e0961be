/*
 * Installs itself as the process-wide uncaught-exception handler, appends each crash to a log
 * file, then passes the crash on so the usual handling still happens. Crashes are caught only
 * after init has run.
 */
package com.qualaNo.wine.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序崩溃处理：writes the stack trace of an uncaught exception, with the time, to crash.log in
 * the app's folder, then hands it on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Built eagerly when the class loads, giving one instance per process.
	 */
	private static CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		// The app's folder, where the log and the update download are written.
		new File(Constants.appRootAddr).mkdirs();
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// Installed again (a new application), it keeps the handler it first replaced.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		onWriteLog(ex);
		// With no earlier handler, writing the log is all that happens.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void onWriteLog(Throwable ex) {
		PrintWriter pw = null;
		try {
			File dir = new File(Constants.appRootAddr);
			dir.mkdirs();
			// The file is opened in append mode, so each crash adds a timestamped entry after the
			// earlier ones; a write failure is only printed, so the handoff still runs.
			pw = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			ex.printStackTrace(pw);
			pw.println();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
}
