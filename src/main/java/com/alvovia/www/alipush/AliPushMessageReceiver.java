package com.alvovia.www.alipush;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 自定义接收Push通知消息广播
 */
public class AliPushMessageReceiver extends MessageReceiver {
    public static final String REC_TAG = "receiver";

    /**
     * In the opened and clicked callbacks, s is the title, s1 the content and s2 the extras, which
     * are forwarded as a raw string.
     */
    @Override
    protected void onNotificationOpened(Context context, String s, String s1, String s2) {
        Log.d("MPS:AgooMessageReceiver", "onNotificationOpened:" + s+s2);
        WritableMap params = Arguments.createMap();
        params.putString("content", s1);
        params.putString("title", s);
        params.putString("extraMap", s2);
        PushModule.sendEvent("onNotificationOpened", params);
    }
    /**
     * Same payload as onNotificationOpened, under a different event name.
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        Log.d("MPS:AgooMessageReceiver", "onNotificationClickedWithNoAction:" + s+ s2.toString());
        WritableMap params = Arguments.createMap();
        params.putString("title", s);
        params.putString("content", s1);
        params.putString("extraMap", s2);
        PushModule.sendEvent("onNotificationClickedWithNoAction", params);
    }

    @Override
    protected void onNotificationRemoved(Context context, String s) {
        // Only the title is forwarded.
        WritableMap params = Arguments.createMap();
        params.putString("title", s);
        PushModule.sendEvent("onNotificationRemoved", params);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        Log.d("MPS:AgooMessageReceiver", "onNotificationReceivedInApp:" + s+s1+ map.toString());
        WritableMap params = Arguments.createMap();
        params.putString("title", s);
        params.putString("content",s1);
        // For an empty map, extraMap is left out rather than sent as "{}", so JS must handle it
        // being missing.
        if (map.size() > 0) {
            params.putString("extraMap", new Gson().toJson(map));
        }
        // Sent as text, e.g. openType 1 becomes "1".
        params.putString("openType",i+"");
        params.putString("openActivity",s2);
        params.putString("openUrl",s3);
        PushModule.sendEvent("onNotificationReceivedInApp", params);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.d("MPS:AgooMessageReceiver", "onMessage:" + cPushMessage.toString());
        WritableMap params = Arguments.createMap();
        params.putString("messageId", cPushMessage.getMessageId());
        params.putString("content", cPushMessage.getContent());
        params.putString("title", cPushMessage.getTitle());
        PushModule.sendEvent("onMessage", params);
    }

    @Override
    protected void onNotification(Context context, String s, String s1, Map<String, String> map) {
        Log.d("MPS:AgooMessageReceiver", "onNotification:" + s1+ map.toString());
        WritableMap params = Arguments.createMap();
        params.putString("title", s);
        params.putString("content", s1);
        // Extras are copied to the top level after title and content, so an extra keyed "title" or
        // "content" replaces those values.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        PushModule.sendEvent("onNotification", params);
    }
}
