/*
 * Holds app-wide values as public statics that any class reads and writes: the server base, the
 * current user's fields, preference file names, screen size, version info, the page size, the
 * storage folders and the endpoint paths. Nothing here is synchronized or saved; the values live
 * only as long as the process.
 */
package com.qualaNo.wine.util;

import android.os.Environment;

/**
 * Settings and shared state: the shop server's address and paths, the user logged in, the
 * preference files and the folders the app writes to.
 */
public class Constants {
	// The shop server; by default the replacement server on this machine's loopback address.
	public static String netAddr = "http://127.0.0.1:18080";

	// The id that stands for a guest.
	public static final String mDefaultId = "0";
	/**
	 * Setting this back to mDefaultId is enough for the my tab to show a guest on its next resume,
	 * as AccountTest does.
	 */
	public static String mUserId = mDefaultId;
	public static String mUserName = "";
	public static String mAccount = mDefaultId;
	/**
	 * After UtilData.onReadUser this holds the stored password hash, not the typed text, as
	 * AccountRulesTest checks.
	 */
	public static String mUserPwd = "";

	// Preference files: the user's fields, and the start and message flags.
	public static final String mSpUser = "wine_user";
	public static final String mSpLogin = "wine_login";

	/**
	 * These are defaults only and stay 480x800 unless other code assigns them.
	 */
	public static int ScreenWidth = 480;
	public static int ScreenHeight = 800;

	// The installed version (read once by SetUpdata), the server's newest and its file.
	public static String mCurVersion = null;
	public static String mNewVersion = null;
	public static String mNewPath = null;

	// Rows a page.
	public static int onceCount = 5;

	/**
	 * This is computed once, when the class loads, from the external storage root; it ends with a
	 * separator so file names can be appended directly.
	 */
	public static final String appRootAddr = Environment
			.getExternalStorageDirectory().getPath() + "/eWine/";
	public static final String mImgPath = appRootAddr + "img/";

	// Server paths, joined to netAddr.
	public static final String AppUpgrade = "/api/AppUpgrade";
	public static final String AddDevice = "/api/AddDevice";
	public static final String Login = "/api/Login";
	public static final String VerifyAccount = "/api/VerifyAccount";
	public static final String SendCode = "/api/SendCode";
	public static final String CheckCode = "/api/CheckCode";
	public static final String Register = "/api/Register";
	public static final String ResetPwd = "/api/ResetPwd";
	public static final String Editmemberuser = "/api/Editmemberuser";
	public static final String editUserJiuQian = "/api/editUserJiuQian";
	public static final String CommodityClassList = "/api/CommodityClassList";
	public static final String ActivityList = "/api/ActivityList";
	public static final String GetCommodity = "/api/GetCommodity";
	public static final String CommodityDetails = "/api/CommodityDetails";
	public static final String GetCommoditybysh = "/api/GetCommoditybysh";
	public static final String Addbrowsing = "/api/Addbrowsing";
	public static final String BrowsingList = "/api/BrowsingList";
	public static final String Addcollect = "/api/Addcollect";
	public static final String CollectList = "/api/CollectList";
	public static final String Deltcollect = "/api/Deltcollect";
	public static final String Addshoppingcart = "/api/Addshoppingcart";
	public static final String ShoppingCartList = "/api/ShoppingCartList";
	public static final String DelShoppingCart = "/api/DelShoppingCart";
	public static final String AddOrder = "/api/AddOrder";
	public static final String orderList = "/api/orderList";
	public static final String deleteorder = "/api/deleteorder";
	public static final String GetQRCode = "/api/GetQRCode";
	public static final String TBList = "/api/TBList";
}
