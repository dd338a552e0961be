/*
 * Logs the user out and closes the app after asking for confirmation. onExitApp shows a two-button
 * dialog. On confirm, CallbackExit removes the ShareSDK platform accounts, resets the stored user
 * id to the default, empties the push payload buffer and calls SysApplication's exit.
 */
package com.qualaNo.wine.controller;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.qualaNo.wine.View.MyDialog_Text;
import com.qualaNo.wine.receiver.GetuiPushReceiver;
import com.qualaNo.wine.util.Constants;

public class ExitApp {
	private Context context = null;

	public ExitApp(Context mContext) {
		this.context = mContext;
	}

	public void onExitApp() {
		CallbackExit callback = new CallbackExit();
		MyDialog_Text dialog_text = new MyDialog_Text(context,
				"退出后下次将无法自动登录", "确认", "取消", callback);
		dialog_text.show();
	}

	public class CallbackExit implements MyDialog_Text.DialogTextCallBack {

		@Override
		public void setResult(String result) {
			// Only the result "mButton1" logs out; a null or any other result leaves everything as
			// it was.
			if (result != null && result.contentEquals("mButton1")) {
				// 先移除授权
				try {
					Context mContext = context.getApplicationContext();
					ShareSDK.initSDK(mContext);
					Platform[] platforms = ShareSDK.getPlatformList(mContext);
					// Removing every platform account means third-party logins must be authorised
					// again. A failure here still lets the account below be reset.
					try {
						for (Platform platform : platforms) {
							if (platform != null) {
								platform.removeAccount();
							}
						}
					} catch (Exception e) {
					}

					// 客户账号设为默认
					SharedPreferences sharedPreferences = context
							.getSharedPreferences(Constants.mSpUser,
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The default id is what AddDeviceForMessage treats as logged out, so no
					// device registration follows until a real id is stored again.
					editor.putString("Id", Constants.mDefaultId);
					editor.commit();
				} catch (Exception e) {
				}
				// Runs outside the try, so the buffer is emptied and the app exits even if
				// clearing the login failed.
				GetuiPushReceiver.payloadData.delete(0,
						GetuiPushReceiver.payloadData.length());
				SysApplication.getInstance().exit();
			}

		}

	}
}
