/*
 * Lets React Native JavaScript open a WeChat mini program, under the module name JcyyWxpApp. The
 * constructor creates an IWXAPI without an app id, so registerApp has to run before openWxApp can
 * send a request. openWxApp copies userName and path from the JavaScript map into a
 * WXLaunchMiniProgram.Req, and isSupported reports whether the WeChat app is installed.
 */
package com.alvovia.www.wxapi;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

class JcyyWxAppModule extends ReactContextBaseJavaModule {
    private IWXAPI api;
    static String APP_ID = "";
    private static final String TAG = "JcyyWxAppModule";
    static Promise promise;

    JcyyWxAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
        api = WXAPIFactory.createWXAPI(reactContext, null);
    }

    @ReactMethod
    public void registerApp(String appId) {
        // APP_ID is static, so the most recent id registered through any instance is the one kept.
        APP_ID = appId;
        api.registerApp(APP_ID);
    }

    @ReactMethod
    public void openWxApp(ReadableMap params,Promise promise) {
        /** 注意：不可以在不需要调起微信的时候就调用本方法，否则将会调起微信！！
         * 建议只在需要的时机才调用本方法，或做一定的开关，由参数控制
         */
        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = params.getString("userName");

        //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入query部分，来实现传参效果
        //如：传入一个带参数的路径“pages/index/index?test=123”，打开小程序的主页时，即可在App端获取这个参数“test=123”
        req.path = params.getString("path");

        // 小程序版本类型
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        // The launch type is always the test build, whatever the JavaScript caller passes in.
        Log.d("JcyyWxAppModule","JcyyWxAppModule = "+req.userName+req.path);
        // The promise resolves right away with the boolean that sendReq returns, which says only
        // whether the request was handed to WeChat. The mini program's own reply comes back
        // through WXPayEntryActivity, and this promise never sees it.
        promise.resolve(api.sendReq(req));
    }

    @ReactMethod
    public void isSupported(Promise promise) {
        promise.resolve(api.isWXAppInstalled());
    }

    @Override
    public String getName() {
        return "JcyyWxpApp";
    }
}
