/*
 * Checks the server for a newer build of this app and, once the user agrees, downloads and
 * installs it. The constructor caches the running versionName in Constants.mCurVersion.
 * onCheckUpdate sends a request whose callback picks the "wine" entry, saves its version and path
 * in Constants, and calls onUpdataDialog if that version is higher. Confirming starts
 * DownloadTask, which saves the APK under Constants.appRootAddr, keeps it only if its signatures
 * match the installed app, and opens it with the package installer.
 */
package com.qualaNo.wine.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qualaNo.wine.View.MyDialog_Text;
import com.qualaNo.wine.util.Constants;
import com.qualaNo.wine.util.HttpAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查版本并执行更新(如不检查更新，仅仅获取当前版本)
 *
 */
public class SetUpdata {
	private HttpAsyncTask mAsyncTask;

	/**
	 * Nothing in this class changes it, so confirming always takes the download path.
	 */
	private Boolean mAutoInstall = true; // true为自动安装，false为网页安装
	private Context mContext;
	private DownloadTask mDownloadTask;// 生成下载线程
	/**
	 * Set by dialogCallBack just before DownloadTask starts; doInBackground reads it instead of
	 * its own parameters.
	 */
	private String mVersionUrl;// 版本路径

	public SetUpdata(Context context) {
		mContext = context;
		// The version is kept in static Constants, so it is read from the package manager only
		// once per process.
		if (Constants.mCurVersion == null) {
			getVersion(context);// /获取当前版本号
		}

	}

	public void onCheckUpdate() {
		String netName = Constants.netAddr + Constants.AppUpgrade;
		checkUpdataCallback jsonCallback = new checkUpdataCallback();
		mAsyncTask = new HttpAsyncTask(mContext, netName, null, jsonCallback,
				false);
		mAsyncTask.execute("");
	}

	public void onUpdataDialog() {
		String sDialog = "最新版本为 V" + Constants.mNewVersion + "，是否更新？";
		dialogCallBack dialogback = new dialogCallBack();
		MyDialog_Text dialog_text = new MyDialog_Text(mContext, sDialog, "确定",
				"取消", dialogback);
		dialog_text.show();
	}

	// 获取apk文件
	private String onGetDataSource(String strPath) {
		// Returns the saved file's path, or "FailUpdate" on any error or on a signature mismatch.
		InputStream inputStream = null;
		String oldPath = null;
		try {// 构造URL
			URL myURL = new URL(strPath);
			// 打开连接
			URLConnection conn = myURL.openConnection();
			// 连接
			conn.connect();
			// 得到输入流
			inputStream = conn.getInputStream();
			if (inputStream == null) {
				throw new RuntimeException("没有读取到文件内容");
			}
			// Example: a path ending in "/dl/Wine.APK" gives type "apk" and name "Wine", saved as
			// appRootAddr + "Wine.apk". A path with no '.' makes the name substring end at -1,
			// which throws and yields "FailUpdate".
			String fileType = strPath
					.substring(strPath.lastIndexOf(".") + 1, strPath.length())
					.toLowerCase(Locale.ENGLISH);
			// 取出文件名
			String fileName = strPath.substring(
					strPath.lastIndexOf("/") + 1, strPath.lastIndexOf("."));
			String FilePath = Constants.appRootAddr + fileName + "." + fileType;

			File myTempFile = new File(FilePath);
			// Opening the stream replaces any earlier file of the same name.
			FileOutputStream fos = new FileOutputStream(myTempFile);// 将内容存到临时文件
			byte buf[] = new byte[128];
			while (true) {
				int numread = inputStream.read(buf);// 将文件读出来
				// read returns -1 at the end of the stream, which ends the copy.
				if (numread <= 0) {
					break;
				} else {
					fos.write(buf, 0, numread);// 将得到的数据写入临时文件
				}
			}

			fos.flush();
			fos.close();
			inputStream.close();
			oldPath = myTempFile.getPath();
			// A file whose signatures do not match is deleted before the failure is reported.
			if (!hasInstalledAppSignature(oldPath)) {
				myTempFile.delete();
				oldPath = "FailUpdate";
			}
		} catch (Exception e) {
			oldPath = "FailUpdate";
			e.printStackTrace();
		}
		return oldPath;
	}

	// 校验apk签名与当前应用签名一致
	private boolean hasInstalledAppSignature(String apkPath) {
		// Compares the signatures as sets, so their order does not matter. An unreadable archive
		// or any exception counts as a mismatch.
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 获取版本号
	private void getVersion(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			Constants.mCurVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "读取当前版本出错", Toast.LENGTH_SHORT).show();
			// On failure it is set to "" so the read is not retried. Any new version above 0
			// then compares greater.
			Constants.mCurVersion = "";
		}
	}

	// 按"."分段、逐段按数字比较版本号（段中非数字略去，缺段为0）
	private int compareVersion(String v1, String v2) {
		// Example: "1.10" against "1.9" gives 1 at the second part (10 > 9), and "2.0" against "2"
		// gives 0. "1.2b" reads as 1.2, and an empty string reads as 0. A digit run too long for a
		// long throws, which checkUpdataCallback catches.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? Long.parseLong("0" + a[i].replaceAll("\\D", "")) : 0;
			long y = i < b.length ? Long.parseLong("0" + b[i].replaceAll("\\D", "")) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	// 执行网页更新
	private void onUpdataOfWeb(String downloadUrl) {
		Uri uri = Uri.parse(downloadUrl);
		// No FLAG_ACTIVITY_NEW_TASK is added here, unlike the install intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	// 下载apk并启动安装的异步任务
	private class DownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = onGetDataSource(mVersionUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// The task clears its own field before acting on the result.
			mDownloadTask.cancel(true);
			mDownloadTask = null;
			if (result.equals("FailUpdate")) {
				Toast.makeText(mContext, "版本升级失败，请重新升级！",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				// NEW_TASK lets the installer start from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				// Viewing the saved file with the package-archive type hands it to the system
				// installer.
				intent.setDataAndType(Uri.fromFile(new File(result)), type);
				mContext.startActivity(intent);
			}
		}

	}

	public class checkUpdataCallback implements HttpAsyncTask.HttpCallBack {

		@Override
		public void setResult(String result) {

			if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			// The "errorNet" and "errorData" results end the check silently.
			if (result.equals("errorNet")) {
			} else if (result.contentEquals("errorData")) {
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("Data");
					if (array != null) {

						for (int i = 0; i < array.length(); i++) {
							JSONObject dataObject = array.getJSONObject(i);
							// Only the first entry whose appName is "wine" is used; the loop stops
							// after it whether or not an update is offered.
							if (dataObject != null
									&& dataObject.getString("appName")
											.equals("wine")) {
								Constants.mNewVersion = dataObject
										.getString("version");
								Constants.mNewPath = dataObject
										.getString("url");

								// A JSON null version reads as the text "null" and shows no
								// dialog.
								if (Constants.mNewVersion != null
										&& !Constants.mNewVersion.equals("null")) {
									// The versions compare part by part as numbers, so 1.10 is
									// above 1.9; only a larger one shows the dialog.
									if (compareVersion(Constants.mNewVersion,
											Constants.mCurVersion) > 0) {
										onUpdataDialog();
									}
								}
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "版本更新失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	public class dialogCallBack implements MyDialog_Text.DialogTextCallBack {

		@Override
		public void setResult(String result) {
			// Only the "mButton1" result starts the update, and mNewPath is taken as relative to
			// Constants.netAddr.
			if (result.equals("mButton1")) {
				if (mAutoInstall) {
					mVersionUrl = Constants.netAddr + Constants.mNewPath;
					mDownloadTask = new DownloadTask();
					mDownloadTask.execute("");
				} else {
					onUpdataOfWeb(Constants.netAddr + Constants.mNewPath);
				}
			}
		}

	}

}
