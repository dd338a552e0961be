// Stand-in for ShareSDK: the list of platforms (Sina Weibo, WeChat friends, WeChat moments).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	static Context sContext;
	private static Platform[] sPlatforms;

	public static void initSDK(Context context) {
		if (sPlatforms == null) {
			sContext = context.getApplicationContext();
			sPlatforms = new Platform[] { new SinaWeibo(), new Wechat(), new WechatMoments() };
		}
	}

	public static Platform[] getPlatformList(Context context) {
		initSDK(context);
		return sPlatforms.clone();
	}

	/** null before initSDK or for an unknown name. */
	public static Platform getPlatform(String name) {
		if (sPlatforms != null) {
			for (Platform platform : sPlatforms) {
				if (platform.mName.equals(name)) {
					return platform;
				}
			}
		}
		return null;
	}
}
