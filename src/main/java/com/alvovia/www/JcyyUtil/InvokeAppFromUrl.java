/*
 * Holds data that native code receives before JS asks for it: a deep-link URI, a JPush payload
 * string and an AliPushBean, each cached in a static field by a static setter. The matching getter
 * resolves the cached value to JS and then clears it, so each value is handed over once. The
 * module also wraps JPush badge and notification-settings calls and opens the system settings
 * screen.
 */
package com.alvovia.www.JcyyUtil;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvovia.www.alipush.AliPushBean;

/**
 * 用来获取app数据
 */


public class InvokeAppFromUrl extends ReactContextBaseJavaModule {
    private static final String TAG = "InvokeAppFromUrl";
    private ReactApplicationContext context;
    /**
     * Static so the static setters can fill them without a module instance; shared by all
     * instances.
     */
    private static String schemaData = "";
    private static String jpushData = "";
    private static AliPushBean alipushData;
    private WritableMap resData = Arguments.createMap();
    public InvokeAppFromUrl(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "InvokeAppFromUrl";
    }

    /**
     * rn端获取app跳转路由
     */
    @ReactMethod
    public void getUrl(Promise promise) {
        try {
            promise.resolve(schemaData.toString());
            // Cleared after resolving, so a second call gets an empty string until initData runs
            // again.
            schemaData = "";
        } catch (Exception e) {
            promise.reject(e.toString());
        }
    }

    /**
     * 初始化schema数据
     */
    public static void initData(String uri) {
        schemaData = uri;
    }


    /**
     * 获取推送参数
     */
    @ReactMethod
    public void getJPushData(Promise promise) {
        try {
            // Null and empty both resolve as an empty string; the value is then cleared either
            // way.
            if (TextUtils.isEmpty(jpushData)) {
                promise.resolve("");
            } else {
                promise.resolve(jpushData);
            }
           jpushData = "";

        } catch (Exception e) {
            promise.reject(e.toString());
        }
    }


    /**
     * 缓存极光推送参数
     */
    public static void cacheJPushData(String data) {
        jpushData = data;
    }


    public static void cacheAliPushData(AliPushBean data) {
        alipushData = data;
    }

    @ReactMethod
    public void getAliPushData(Promise promise) {
        try {
            if (alipushData == null) {
                promise.resolve("");
            } else {
                // HTML escaping is off, so characters such as < or = in the payload stay literal
                // in the JSON.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String data = gson.toJson(alipushData);
                promise.resolve(data);
            }
            alipushData = null;
        } catch (Exception e) {
            promise.reject(e.toString());
        }
    }

    /**
     * 设置极光角标数
     */
    @ReactMethod
    public void clearJPushBadge(int num) {
        // Sets the JPush badge count to num through the application context.
        JPushInterface.setBadgeNumber(context.getApplicationContext(), num);
    }


    /**
     * 应用信息界面，可以手动打开通知管理
     */
    @ReactMethod
    public void openSetting() {
        JPushInterface.goToAppNotificationSettings(context);
    }

    /**
     * 打开系统设置界面
     */
    @ReactMethod
    public void openPermissionSetting(final Callback callback) {
        // The callback receives false when getCurrentActivity returns null, true after the
        // settings screen starts, or the exception message if starting it throws.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(false);
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
            callback.invoke(true);
        } catch (Exception e) {
            callback.invoke(e.getMessage());
        }
    }


}
