/*
 * Registers this device for push messages with the server once a user is logged in. onAddDevice
 * reads the stored user id. Only when that id differs from the default id does it post the push
 * client id, the stored account and device type "0" through an HttpAsyncTask. The callback only
 * tears that task down and ignores the reply.
 */
package com.qualaNo.wine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddDeviceForMessage {
	private HttpAsyncTask mAsyncTask;
	private AddDeviceForMessage() {}
	/**
	 * Holder class: the single instance is built the first time getInstance runs, through the
	 * JVM's class initialisation.
	 */
	private static class InstanceHolder {
		private static final AddDeviceForMessage INSTANCE = new AddDeviceForMessage();
	}
	public static final AddDeviceForMessage getInstance() {
		return InstanceHolder.INSTANCE;
	}
	public void onAddDevice(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(Constants.mSpUser, Context.MODE_PRIVATE);
		// Also copies the stored id into the global Constants.mUserId, whether or not anything is
		// sent afterwards.
		Constants.mUserId = sharedPreferences.getString("Id",
				Constants.mDefaultId);
		if (!Constants.mUserId.equals(Constants.mDefaultId)) {
			String clientId = PushManager.getInstance().getClientid(context);
			String accountString = sharedPreferences.getString("Account", "");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ClientId", clientId));
			nameValuePairs.add(new BasicNameValuePair("Account", accountString));
			nameValuePairs.add(new BasicNameValuePair("DeviceType", "0"));// 0表示安卓

			CallbackAddDevice callback = new CallbackAddDevice();
			String netName = Constants.netAddr + Constants.AddDevice;
			mAsyncTask = new HttpAsyncTask(context, netName, nameValuePairs,
					callback, true);
			mAsyncTask.execute("");
		}

	}
	
	private class CallbackAddDevice implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {
			
			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			
		}
		
	}

}
