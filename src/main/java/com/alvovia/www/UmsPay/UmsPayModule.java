/*
 * Starts payments through two payment SDKs on behalf of JavaScript and reports the result back as
 * a device event; the module is exposed to React Native as "UMS". payWX passes a payData string
 * and a fixed channel code to the unified pay plugin. CloudPay and isPaymentAppInstalled go to
 * UPPayAssistEx with the current Activity. Because the constructor registers the module as an
 * activity-event listener, results returned to the host Activity reach onActivityResult. That
 * method turns the pay_result and result_data extras into a "UnionPayResponse" event.
 */
package com.alvovia.www.UmsPay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

// 使用银联支付sdk
public class UmsPayModule extends ReactContextBaseJavaModule implements ActivityEventListener  {

  private static String TAG= "UMS";
  private ReactApplicationContext reactContext;

  public UmsPayModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    // After this registration, onActivityResult runs for every result delivered to the host
    // Activity, not only for payment results.
    reactContext.addActivityEventListener(this);
  }

  @Override
  public String getName() {
    return "UMS";
  }

    /**
     * 微信支付
     *
     * @param payData
     */
    @ReactMethod
    public void payWX(String payData) {
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "01"; // 微信支付
        msg.payData = payData;
        Log.d(TAG, "payWX ===> "+ msg.payData);
        // 调用银联支付SDK
        UnifyPayPlugin.getInstance(getCurrentActivity()).sendPayRequest(msg);
    }

    /**
     * 调起 银联支付
     * @param orderInfo
     */
    @ReactMethod
    public void CloudPay(String orderInfo,String mode) {
        UPPayAssistEx.startPay(getCurrentActivity(), null, null, orderInfo, mode);
    }

    /**
     * 检查是否安装了银联支付客户端
     * @param callback 回调函数
     */
    @ReactMethod
    public void isPaymentAppInstalled(Callback callback) {
        boolean packageExists = UPPayAssistEx.checkWalletInstalled(getCurrentActivity(), "one", "two");
        // The callback gets one boolean argument; the two string arguments are passed to the SDK
        // unchanged.
        callback.invoke(packageExists);
    }

  // 支付结果返回
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    // A result with no Intent emits nothing, so JavaScript receives no event for it.
    if (data == null) {
      return;
    }
    WritableMap params = Arguments.createMap();
    String msg = "";
    final String payResult;
    Log.d(TAG, "getExtras ===> "+ data.getExtras());
    // If the extras lack pay_result, equalsIgnoreCase throws on null. The outer catch swallows
    // that, and the empty map is still emitted below.
    try {
      if (null != data.getExtras()) {
        payResult = data.getExtras().getString("pay_result");
        // The comparison ignores case, so "SUCCESS" also matches. A value other than success, fail
        // or cancel leaves msg empty, but pay_result is still sent.
        if (payResult.equalsIgnoreCase("success")) {
          if (data.hasExtra("result_data")) {
            String result = data.getExtras().getString("result_data");
            try {
              JSONObject resultJson = new JSONObject(result);
              // Both keys are read before either is put, so the map gets both sign and data or
              // neither. Non-JSON or incomplete result_data is ignored and leaves only pay_result
              // and msg.
              String sign = resultJson.getString("sign");
              String dataOrg = resultJson.getString("data");
              params.putString("sign", sign);
              params.putString("data", dataOrg);
            } catch (JSONException e) {
            }
          }
          msg = "支付成功！";
        } else if (payResult.equalsIgnoreCase("fail")) {
          msg = "支付失败！";
        } else if (payResult.equalsIgnoreCase("cancel")) {
          msg = "用户取消了支付";
        }
        params.putString("pay_result", payResult);
        params.putString("msg", msg);
      }
    } catch (RuntimeException e) {

    }
    // This is emitted even when the extras are null, in which case JavaScript receives an empty
    // map.
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UnionPayResponse", params);
  }

  @Override
  public void onNewIntent(Intent intent) {

  }
}
