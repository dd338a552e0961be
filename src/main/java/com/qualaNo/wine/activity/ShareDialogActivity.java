/*
 * Shows a share sheet pinned to the bottom of the screen that sends a message to one of three
 * ShareSDK platforms and closes when that platform reports back. onCreate sizes the window, then
 * getData copies the intent extras into fields before initView wires the three platform views and
 * the cancel button to onClick. onClick picks a platform name by view id and passes fixed text to
 * shareContent. shareContent builds the ShareParams and registers this activity as the listener,
 * so onComplete, onCancel or onError each end the activity.
 */
package com.qualaNo.wine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qualaNo.wine.R;

import java.util.HashMap;

public class ShareDialogActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {
	TextView wechatMoment, sinaWeibo, wechat;
	Button btCancel;
	
	String title, content, titleUrl, imgUrl, imgPath;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// Clearing the decor view's padding keeps the window's default padding from narrowing the
		// full-width layout set below.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;// 宽度铺满屏 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度自适应
		win.setAttributes(lp);
		// Bottom gravity with WRAP_CONTENT height places the sheet at the screen's bottom edge,
		// only as tall as its content.
		win.setGravity(Gravity.BOTTOM);
		setContentView(R.layout.activity_share_dialog);
		getData();
		initView();
	}
	
	/**
	 * getStringExtra returns null for an absent key, so any extra the caller leaves out leaves its
	 * field null.
	 */
	private void getData() {
		Intent i = getIntent();
		title = i.getStringExtra("TITLE");
		content = i.getStringExtra("CONTENT");
		titleUrl = i.getStringExtra("TITLE_URL");
		imgUrl = i.getStringExtra("IMG_URL");
		imgPath = i.getStringExtra("IMG_PATH");
	}

	private void initView() {
		wechatMoment = (TextView) findViewById(R.id.mShareWeMonent);
		sinaWeibo = (TextView) findViewById(R.id.mShareSina);
		wechat = (TextView) findViewById(R.id.mShareWe);
		btCancel = (Button) findViewById(R.id.share_bt_cancel);
		btCancel.setOnClickListener(this);
		wechatMoment.setOnClickListener(this);
		sinaWeibo.setOnClickListener(this);
		wechat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mShareSina:
			shareContent("新浪微博分享测试", "http://www.baidu.com",
					"这是一个来自新浪微博分享的测试", "", "", SinaWeibo.NAME);
			break;
		case R.id.mShareWeMonent:
			shareContent("微信朋友圈分享测试", "",
					"这是一个来自微信朋友圈分享 的测试", "", "", WechatMoments.NAME);
			break;
		case R.id.mShareWe:
			shareContent("微信好友分享测试", "",
					"这是一个来自微信好友分享的测试", "", "", Wechat.NAME);
			break;
		case R.id.share_bt_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Argument order is title, titleUrl, content, which differs from the order of the fields
	 * above.
	 */
	private void shareContent(String title, String titleUrl, String content,
			String imgUrl, String imgPath, String type) {
		// initSDK runs on every share before getPlatform, so the SDK is set up even on the first
		// tap; the platform is looked up by the NAME constant that onClick passes in.
		ShareSDK.initSDK(this);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(content);
		sp.setImageUrl(imgUrl);
		sp.setImagePath(imgPath);
		Platform platform = ShareSDK.getPlatform(type);
		// The listener must be set before share so the result reaches onComplete, onCancel or
		// onError below.
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(this, "onCancel", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		Toast.makeText(this, "onComplete", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Unlike the other two callbacks, this one shows no toast; it closes the sheet and logs
		// the cause, and the catch keeps any exception thrown here inside the method.
		try {
			finish();
			throwable.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
