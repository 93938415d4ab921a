/*
 * Starts a WeChat payment from React Native JavaScript, under the module name JcyyWxpPay. Call
 * registerApp first: it stores the app id in static APP_ID, which WXPayEntryActivity also reads.
 * pay builds a PayReq from the order fields and sends it. Its promise is parked in the static
 * field so the activity can resolve it when the payment result arrives.
 */
package com.alvovia.www.wxapi;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

class JcyyWxPayModule extends ReactContextBaseJavaModule {
    private IWXAPI api;
    static String APP_ID = "";
    static Promise promise;

    JcyyWxPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        api = WXAPIFactory.createWXAPI(reactContext, null);
    }

    @ReactMethod
    public void registerApp(String appId) {
        APP_ID = appId;
        api.registerApp(APP_ID);
    }

    @ReactMethod
    public void pay(ReadableMap params,
                    Promise promise) {
        // Only one payment can be waiting at a time, because a second call replaces the stored
        // promise.
        JcyyWxPayModule.promise = promise;
        PayReq req = new PayReq();
        req.appId = params.getString("appid");
        req.partnerId = params.getString("partnerid");
        req.prepayId = params.getString("prepayid");
        // The package value is a fixed string and is not read from params.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = params.getString("noncestr");
        // timestamp arrives as a number and is sent to WeChat as its decimal string.
        req.timeStamp = params.getInt("timestamp") + "";
        req.sign = params.getString("sign");
        api.sendReq(req);
    }

    @ReactMethod
    public void isSupported(Promise promise){
        promise.resolve(api.isWXAppInstalled());
    }

    @Override
    public String getName() {
        return "JcyyWxpPay";
    }
}
