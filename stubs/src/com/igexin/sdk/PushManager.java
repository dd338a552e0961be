// Stand-in for the Getui push SDK: PushManager. There is no push service here; messages reach the
// app's push receiver as the service's broadcast would: action ACTION_PUSH with the extras
// "action" (10001: a message, with "payload" (byte[]), "taskid", "messageid"; 10002: the client
// id, with "clientid").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
	/** The action of the push broadcasts (the receiver's intent-filter). */
	public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";

	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	/** Registers this device: its client id is made (once) and reported to the receiver. */
	public void initialize(Context context) {
		Intent intent = new Intent(ACTION_PUSH);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", getClientid(context));
		context.sendBroadcast(intent);
	}

	/** The device's client id: 32 hex digits, made on first use and kept. */
	public String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String id = sp.getString("clientid", null);
		// The id is made locally on the first call, so this never returns null; the Getui SDK
		// returns null until its service has registered the device.
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", id).commit();
		}
		return id;
	}

	/** The receipt of a message; actionid is one of the custom actions 90001-90999. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid,
			int actionid) {
		if (taskid == null || taskid.length() == 0 || messageid == null
				|| messageid.length() == 0 || actionid < 90001 || actionid > 90999) {
			return false;
		}
		// This stub only logs the feedback, while the Getui SDK reports it to its service.
		Log.i("PushManager", "feedback " + actionid + " for task " + taskid + ", message "
				+ messageid + " from " + getClientid(context));
		return true;
	}
}
