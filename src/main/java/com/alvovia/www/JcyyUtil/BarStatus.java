/*
 * Reports to JS the height in pixels of the bottom system bar, computed as the display's real
 * height minus its usable height. The Activity comes in statically through initActivity, which
 * must run before getHeight. Without it the lookup throws and the promise is rejected.
 */
package com.alvovia.www.JcyyUtil;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * 底部状态栏
 */
public class BarStatus extends ReactContextBaseJavaModule {
    private static final String TAG = "BarStatus";
    private ReactApplicationContext context;
    /**
     * Static, so it is shared by every instance of the module.
     */
    private static Activity activity;
    private WritableMap downStatus = Arguments.createMap();

    public BarStatus(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    public static void initActivity(Activity activity) {
        BarStatus.activity = activity;
    }

    @Override
    public String getName() {
        return "BarStatus";
    }

    @ReactMethod
    public void getHeight(Promise promise) {
        // Resolves with the map's toString() text holding status '1' and the height, or rejects
        // with status '0' and the exception text.
        downStatus = Arguments.createMap();
        try {
            int height = getSoftbuttonsbarHeight();
            downStatus.putString("status", "1");
            downStatus.putString("height", String.valueOf(height));
            promise.resolve(downStatus.toString());
        } catch (Exception e) {
            downStatus.putString("status", "0");
            downStatus.putString("msg", e.toString());
            promise.reject(downStatus.toString());
        }
    }

    /**
     * 底部状态栏高度
     */
    private int getSoftbuttonsbarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // e.g. real 2400 and usable 2232 give 168; equal heights give 0.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }
}
