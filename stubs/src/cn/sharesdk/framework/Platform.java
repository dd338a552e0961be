// Stand-in for ShareSDK: Platform. No third-party service is reached: a share with something to
// share authorises the platform's account (kept until removeAccount) and completes; a share with
// neither text nor image fails. The listener hears of it on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	private static final int ACTION_SHARE = 9;

	final String mName;
	private PlatformActionListener mListener;

	protected Platform(String name) {
		mName = name;
	}

	private static SharedPreferences accounts() {
		return ShareSDK.sContext.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE);
	}

	public void removeAccount() {
		accounts().edit().remove(mName).commit();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams sp) {
		final HashMap<String, Object> data = new HashMap<String, Object>();
		put(data, "title", sp.mTitle);
		put(data, "titleUrl", sp.mTitleUrl);
		put(data, "text", sp.mText);
		put(data, "imageUrl", sp.mImageUrl);
		put(data, "imagePath", sp.mImagePath);
		final boolean shared = data.containsKey("text") || data.containsKey("imageUrl")
				|| data.containsKey("imagePath");
		if (shared) {
			accounts().edit().putBoolean(mName, true).commit();
		}
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		// Posting to the main looper differs from ShareSDK, whose listeners are called on a
		// background thread; onCancel is never called in this stub.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (shared) {
					listener.onComplete(Platform.this, ACTION_SHARE, data);
				} else {
					listener.onError(Platform.this, ACTION_SHARE,
							new IllegalArgumentException("nothing to share"));
				}
			}
		});
	}

	private static void put(HashMap<String, Object> data, String key, String value) {
		if (value != null && value.length() > 0) {
			data.put(key, value);
		}
	}

	public static class ShareParams {
		String mTitle, mTitleUrl, mText, mImageUrl, mImagePath;

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setTitleUrl(String titleUrl) {
			mTitleUrl = titleUrl;
		}

		public void setText(String text) {
			mText = text;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			mImagePath = imagePath;
		}
	}
}
