/*
 * Application entry point that prepares shared services once per process: the database, the crash
 * handler, the Baidu map SDK, the screen size in Constants and the image loader. It keeps a static
 * handle to itself and an in-memory menu type that callers set and read.
 */
package com.qualaNo.wine.util;

import android.app.Application;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.qualaNo.wine.dao.DBHelper;

public class WineApplication  extends Application {
    private static WineApplication mInstance = null;

    public static com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    private int MenuType = 0;

    @Override
    public void onCreate() {

        super.onCreate();
        DBHelper.load(this);
        CrashHandler.getInstance().init(this);
        SDKInitializer.initialize(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Constants.ScreenWidth = dm.widthPixels;
        Constants.ScreenHeight = dm.heightPixels;
        // mInstance must be set before initImageLoader, which receives it as its Context;
        // getInstance returns null until this point.
        mInstance = this;
        imageLoader = ToolImage.initImageLoader(mInstance);
    }

    @Override
    public void onLowMemory() {
        // Null only if onCreate has not yet initialized the loader.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.destroy();
            // 释放后重新初始化，之后的图片加载仍可使用
            imageLoader = ToolImage.initImageLoader(this);
        }
        super.onLowMemory();
    }

    public static WineApplication getInstance() {
        return mInstance;
    }

    public void onSetMenuType(int MenuType) {
        this.MenuType = MenuType;
    }

    public int onGetMenuType() {
        return MenuType;
    }
}
