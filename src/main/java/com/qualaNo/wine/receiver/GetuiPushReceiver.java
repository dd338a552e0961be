/*
 * Handles Getui push broadcasts. For a payload broadcast it acknowledges the message back to the
 * SDK, appends the raw text to payloadData, and parses the text into a Message that is saved
 * through MessageDao. It then posts a status-bar notification with that message's content and sets
 * a newMessageFlag preference. onSaveMessage always returns a Message, falling back to a default
 * title, default content and the current time when parsing fails, so the notification and flag
 * steps run for every non-null payload. Other actions are read and ignored.
 */
package com.qualaNo.wine.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.qualaNo.wine.R;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.bean.Message;
import com.qualaNo.wine.dao.MessageDao;
import com.qualaNo.wine.util.Constants;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 接收个推广播的intent
 */
public class GetuiPushReceiver extends BroadcastReceiver {

    /**
     * 收到的透传数据
     */
    public static StringBuilder payloadData = new StringBuilder();

    /**
     * Runs once per broadcast; the integer action in the extras picks the branch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // 第三方回执调用接口

                boolean result = PushManager.getInstance().sendFeedbackMessage(
                        context, taskid, messageid, 90001);

                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                // The feedback call above is made even when no payload is present; only saving,
                // notifying and flagging depend on it.
                if (payload != null) {
                    String data = new String(payload);

                    Log.d("GetuiSdkDemo", "receiver payload : " + data);
                    // Static, so it is shared by all receiver instances for the life of the
                    // process; each payload is added followed by a newline.
                    payloadData.append(data);
                    payloadData.append("\n");

                    // The message is stored first so the notification can show its content, which
                    // may have been replaced by a default.
                    Message message = onSaveMessage(data);
                    addIconToStatusbar(context, R.drawable.login_logo, "酒易提", message.getContent());
                    onSetMessageFlag(context);
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                bundle.getString("clientid");
                break;

            default:
                break;
        }
    }
 
    // 状态栏通知

    private void addIconToStatusbar(Context ctx, int iconId, String title, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(iconId, msg, System.currentTimeMillis());

        // 使用默认的声音、震动和灯光
        notification.defaults = Notification.DEFAULT_ALL;

        // 在通知栏上点击此通知后自动清除此通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // 添加声音提示
        // 获取内置提示音
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
        notification.sound = uri;

        // 震动提示
        long[] vibrate = { 0, 100, 200, 300 };
        // Android reads this as alternating off/on durations in milliseconds: wait 0, vibrate 100,
        // pause 200, vibrate 300.
        notification.vibrate = vibrate;

        // 点击状态栏的图标后打开的界面
        Intent mIntent = new Intent(ctx, MainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pending = PendingIntent.getActivity(ctx, 0, mIntent, 0);

        // 点击状态栏的图标出现的提示信息在层中出现的信息设置
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg);
        // Every notification is posted with the fixed id 10001, so a new push replaces the
        // previous notification instead of stacking beside it.
        notification.contentIntent = pending;

        // 显示通知
        mNotificationManager.notify(10001, notification);
    }
      
    // 消息处理
    private Message onSaveMessage(String data) {
		String title = null;
		String content = null;
		String time = null;
		try {
			// Turns a nested message sent as a quoted, escaped string into a real object. For
			// example {"Message":"{\"Title\":\"A\"}"} becomes {"Message":{"Title":"A"}}, which
			// getJSONObject can read.
			String translatedStr = data
					.replace("\"{", "{").replace("}\"", "}").replace("\\", "");
			JSONObject obj = new JSONObject(translatedStr);
			// MessageType "0" carries the fields at the top level; any other value nests them
			// under Message. A missing key throws, is caught, and leaves the fields null.
			if (obj.getString("MessageType").equals("0")) {
				title = obj.getString("Title");
				content = obj.getString("Message");
				time = obj.getString("CreatTime");
			} else {
				JSONObject object = obj.getJSONObject("Message");
				if (object != null) {
					title = object.getString("Title");
					content = object.getString("Message");
					time = object.getString("CreatTime");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// org.json getString returns the text "null" for JSON null values, so that text is treated
		// like a missing field.
		if (title == null || title.length() <= 0 || title.equals("null")) {
			title = "酒易提";
		}
		if (content == null || content.length() <= 0 || content.equals("null")) {
			content = "您有新的消息";
		}
		if (time == null || time.length() <= 0 || time.equals("null")) {
			time = getNowDateFormatWithTime();
		}
		Message message = new Message(title, Constants.mUserId, content, "1",
				time, "0", false);
		MessageDao.getInstance().insertMessage(message);
		return message;
    }
    
    /**
     * Current local time in the pattern yyyy-MM-dd HH:mm:ss; a new formatter is built on each
     * call.
     */
    private String getNowDateFormatWithTime() {
		SimpleDateFormat formatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatWithTime.format(new Date());
	}
    
    /**
     * The flag goes to the Constants.mSpLogin preferences, and commit writes it synchronously
     * before onReceive returns.
     */
    private void onSetMessageFlag(Context context){
    	SharedPreferences shared = context
				.getSharedPreferences(Constants.mSpLogin,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean("newMessageFlag", true);
		edit.commit();
    }
}
