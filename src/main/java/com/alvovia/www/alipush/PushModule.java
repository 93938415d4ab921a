/*
 * Exposes cloud push operations to JavaScript as the React Native module "MPush", and emits push
 * events back to it. Each @ReactMethod gets the push service from PushServiceFactory, calls one
 * operation, and reports the outcome through the JavaScript callback. The constructor stores the
 * React context in a static field. sendEvent, which the receiver and the popup activity call,
 * needs that field; before a module is constructed, events are only logged. Most methods call back
 * with (true, response) or (false, message). registerPush reports failure as (false, code,
 * message), and listAliases and listTags report success with the response alone.
 */
package com.alvovia.www.alipush;

import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * ReactNative模块
 */
public class PushModule extends ReactContextBaseJavaModule {

    private static final String TAG = PushModule.class.getName();
    /**
     * This is static so the static sendEvent can reach it from receivers. Each new module instance
     * replaces it.
     */
    private static ReactContext mContext;
    public PushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "MPush";
    }

    public static ReactContext getContext() {
        return mContext;
    }

    /**
     * 获取设备ID
     * @param callback
     */
    @ReactMethod
    public void getDeviceId(Callback callback){
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The id is read synchronously, so the callback receives a single value and has no failure
        // form.
        String deviceId = pushService.getDeviceId();
        callback.invoke(deviceId);
    }

    /**
     * 注册推送
     * @param callback
     */
    @ReactMethod
    public void registerPush(final Callback callback){
         // If this is the first call, the AliPush singleton is created with this React context;
         // otherwise the context it already holds is used.
         AliPush.getInstance(mContext).registerPush(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
                callback.invoke(true, response);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                // Unlike the other methods, failure here passes the code and message as separate
                // arguments.
                callback.invoke(false, errorCode, errorMessage);
            }
        });
    }

    /**
     * 设置别名
     * @param alias 别名
     * @param callback
     */
    @ReactMethod
    public void addAlias(String alias, final Callback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.addAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.invoke(true, response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // The error code and message are joined into one string, e.g. "addAlias failed.
                // errorCode:E1, errorMsg:busy".
                callback.invoke(false, "addAlias failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 开启推送通道
     * @param callback
     */
    @ReactMethod
    public void turnOnPushChannel(final Callback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.invoke(true, response);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.invoke(false, "turnOnPushChannel failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 关闭推送通道
     * @param callback
     */
    @ReactMethod
    public void turnOffPushChannel(final Callback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.invoke(true, response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.invoke(false, "turnOffPushChannel failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 移除别名
     * @param alias 别名
     * @param callback
     */
    @ReactMethod
    public void removeAlias(String alias, final Callback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.removeAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.invoke(true, response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.invoke(false, "removeAlias failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 绑定账号
     * @param account 账号
     * @param callback
     */
    @ReactMethod
    public void bindAccount(String account, final Callback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.invoke(true, response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.invoke(false, "bind account failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 查询绑定的别名
     * @param callback
     */
    @ReactMethod
    public void listAliases(final Callback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.listAliases(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "listAliases success" + ":" + response);
                // Success passes only the response, not a leading true, so JavaScript tells the
                // outcomes apart by the first argument: a string means success and false means
                // failure.
                callback.invoke(response);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "listAliases failed: " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
                callback.invoke(false, "listAliases failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 查询绑定标签
     * @param target 1：按设备绑定标签；2：按账号绑定标签
     * @param callback
     */
    @ReactMethod
    public void listTags(int target, final Callback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.listTags(target, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "listTags success" + ":" + response);
                // Success uses the same single-argument form as listAliases.
                callback.invoke(response);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "listTags failed: " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
                callback.invoke(false, "listTags failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 绑定标签
     * @param target  1：按设备绑定标签；2：按账号绑定标签
     * @param tags    目标标签数组
     * @param alias   使用的账号别名，设备绑定时无需设置
     * @param callback
     */
    @ReactMethod
    public void bindTag(int target, ReadableArray tags, String alias, final Callback callback) {
        Log.d(TAG, "bindTag:" + tags.toArrayList());

        // Each element is converted with toString, and toArrayList gives JavaScript numbers as
        // Double. For example, ["vip", 3] becomes {"vip", "3.0"}.
        String[] targets = new String[tags.size()];
        if (tags != null && tags.size()>0){
            int index = 0;
            for(Object itemTag:tags.toArrayList()){
                Log.d(TAG, "tagItem:" + itemTag.toString());
                targets[index++] = itemTag.toString();
            }
        }

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // alias is passed through exactly as JavaScript sent it.
        pushService.bindTag(target, targets, alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.invoke(true,response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.invoke(false, "bind bindTag failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    /**
     * 解绑标签
     * @param target  1：按设备绑定标签；2：按账号绑定标签
     * @param tags    目标标签数组
     * @param alias   使用的账号别名，设备绑定时无需设置
     * @param callback
     */
    @ReactMethod
    public void unbindTag(int target, ReadableArray tags, String alias, final Callback callback) {
        Log.d(TAG, "unbindTag:" + tags.toArrayList());

        // Elements are converted the same way as in bindTag, so a numeric tag 3 is sent as "3.0".
        String[] targets = new String[tags.size()];
        if (tags != null && tags.size()>0){
            int index = 0;
            for(Object itemTag:tags.toArrayList()){
                Log.d(TAG, "tagItem:" + itemTag.toString());
                targets[index++] = itemTag.toString();
            }
        }

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindTag(target, targets, alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.invoke(true,response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.invoke(false, "bind unbindTag failed. " + "errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }


    // 发送数据到rn
    public static void sendEvent(String eventName, WritableMap params) {
        // Without a stored React context the event is dropped; only this info line records it.
        if (mContext == null){
            Log.i(TAG, "reactContext==null" );
        }else{
            // JavaScript receives this through DeviceEventEmitter under the given event name.
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
        // This line logs every call, including calls whose event was dropped above.
        Log.d("MPS:", String.format("sendEvent: %s ", eventName  )+mContext);
    }
}
