/*
 * Acts as the application object that provides the React Native host. It keeps itself in a static
 * field for getApp and builds one ReactNativeHost that exposes the modules of JcyyPackage and
 * JcyyWxPackage. On creation it registers the vendor push channels through AliPush.
 */
package com.alvovia;

import android.app.Application;

import com.alvovia.www.JcyyUtil.JcyyPackage;
import com.alvovia.www.alipush.AliPush;
import com.alvovia.www.wxapi.JcyyWxPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private static MainApplication app;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new JcyyPackage(), new JcyyWxPackage());
        }
    };

    public static MainApplication getApp() {
        return app;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before push setup, so getApp returns null until onCreate has run.
        app = this;
        // 注册厂商推送通道
        AliPush.getInstance(this).initThirdChannel();
    }
}
