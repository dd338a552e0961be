/*
 * Settings screen that shows the size of the image cache, clears it on request, checks for updates
 * and signs out. The inherited mTaskStep drives a two-step dialog. At step 0 it asks for
 * confirmation, and confirming clears the image loader's memory and disk caches. It then moves to
 * step 1 and reopens the dialog to report the freed size, and closing that report returns it to
 * step 0.
 */
package com.qualaNo.wine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaNo.wine.R;
import com.qualaNo.wine.View.MyDialog_Text;
import com.qualaNo.wine.controller.ExitApp;
import com.qualaNo.wine.controller.SetUpdata;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.WineApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;

public class MyMoreActivity extends BaseActivity {
	private TextView title_text;
	private ImageButton left_button;

	private RelativeLayout mLayoutGPS, mLayoutDownload, mLayoutCache,
			mLayoutAbout;
	private Button mBtnExit;
	private TextView mTvCache, mTvAbout;

	private String mCacheSize;

	/****************************************************************
	 * Activity 逻辑
	 ****************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_more);
		// Starts the cache dialog at its confirmation step.
		mTaskStep = 0;

		onInitTopBar();
		onInitControl();
	}

	/****************************************************************
	 * 创建TopBar
	 ****************************************************************/
	private void onInitTopBar() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("更多设置");
		left_button = (ImageButton) findViewById(R.id.left_button);
		left_button.setOnClickListener(mOnClickListener);
		left_button.setBackgroundResource(R.drawable.back_whitebg_selector);
	}

	/****************************************************************
	 * 初始化页面控件
	 ****************************************************************/
	private void onInitControl() {
		mLayoutGPS = (RelativeLayout) findViewById(R.id.mLayoutGPS);
		mLayoutDownload = (RelativeLayout) findViewById(R.id.mLayoutDownload);
		mLayoutCache = (RelativeLayout) findViewById(R.id.mLayoutCache);
		mLayoutAbout = (RelativeLayout) findViewById(R.id.mLayoutAbout);

		mLayoutGPS.setOnClickListener(mOnClickListener);
		mLayoutDownload.setOnClickListener(mOnClickListener);
		mLayoutCache.setOnClickListener(mOnClickListener);
		mLayoutAbout.setOnClickListener(mOnClickListener);

		mBtnExit = (Button) findViewById(R.id.mBtnExit);
		mBtnExit.setOnClickListener(mOnClickListener);

		// 图片缓存目录中文件的总大小（M）
		File[] files = StorageUtils.getOwnCacheDirectory(this, Constants.mImgPath).listFiles();
		float tmpSize = 0f;
		for (int i = 0; files != null && i < files.length; i++) {
			tmpSize += files[i].length() / 1024f / 1024f;
		}

		// Keeps up to three decimals and drops trailing zeros, so 1.5 shows as "1.5M" and 0 shows
		// as "0M".
		DecimalFormat df = new DecimalFormat("#.###");
		mCacheSize = df.format(tmpSize);
		mTvCache = (TextView) findViewById(R.id.mTvCache);
		mTvCache.setText(mCacheSize + "M");

		mTvAbout = (TextView) findViewById(R.id.mTvAbout);
		mTvAbout.setText("V" + Constants.mCurVersion);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			case R.id.mLayoutCache: // 清除缓存
				onClearCache();
				break;
			case R.id.mLayoutAbout:
				new SetUpdata(MyMoreActivity.this).onCheckUpdate();
				break;
			case R.id.mBtnExit:
				// The default id marks a user who is not signed in, so the exit flow runs only for
				// a real account.
				if(Constants.mUserId.equals(Constants.mDefaultId)){
					Toast.makeText(MyMoreActivity.this, "您还未登录", Toast.LENGTH_SHORT).show();
				}else{
					new ExitApp(MyMoreActivity.this).onExitApp();
				}
				break;
			default:
				break;
			}
		}
	};

	/****************************************************************
	 * 清除缓存对话框
	 ****************************************************************/
	private void onClearCache() {
		String info;
		String buttonInfo;
		// Step 0 asks with a cancel button, while step 1 reports the size and passes the string
		// "null" as the second button label.
		if (mTaskStep == 0) {
			info = "是否清除缓存？";
			buttonInfo = "取消";
		} else {
			// The reported size is the value measured in onInitControl and is not measured again
			// after clearing.
			info = "已清除" + mCacheSize + " M 内存";
			buttonInfo = "null";
		}

		dialogCallBack dialogback = new dialogCallBack();
		MyDialog_Text dialog = new MyDialog_Text(this, info, "确定", buttonInfo,
				dialogback);
		dialog.show();
	}

	public class dialogCallBack implements MyDialog_Text.DialogTextCallBack {

		@Override
		public void setResult(String result) {
			if (mTaskStep == 0) {
				// Only "mButton1", the confirm button, clears the shared loader's memory and disk
				// caches; any other result returns to step 0.
				if (result.equals("mButton1")) {
					WineApplication.imageLoader.clearMemoryCache();
					WineApplication.imageLoader.clearDiscCache();
					mTaskStep = 1;
					onClearCache();
				} else {
					mTaskStep = 0;
				}
			} else {
				// Closing the report resets the cycle and blanks the size label.
				mTaskStep = 0;
				mTvCache.setText("");
			}
		}
	}
}
