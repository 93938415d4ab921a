/*
 * Receives push SDK broadcasts and forwards each one to JavaScript through PushModule.sendEvent,
 * using an event name equal to the callback's name. Each callback copies its arguments into a
 * WritableMap of strings. Extras arrive in different shapes: a raw string for opened and clicked,
 * a Gson JSON string for in-app, keys flattened into the top level for onNotification, and nothing
 * for removed. If PushModule holds no React context, sendEvent only logs, and the event is lost.
 */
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
     * In the opened and clicked callbacks the extras are forwarded as a raw string.
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String content, String extraMap) {
        Log.d("MPS:AgooMessageReceiver", "onNotificationOpened:" + title+extraMap);
        WritableMap params = Arguments.createMap();
        params.putString("content", content);
        params.putString("title", title);
        // The extras string is forwarded as received, with no parsing.
        params.putString("extraMap", extraMap);
        PushModule.sendEvent("onNotificationOpened", params);
    }
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String content, String extraMap) {
        Log.d("MPS:AgooMessageReceiver", "onNotificationClickedWithNoAction:" + title+ extraMap.toString());
        WritableMap params = Arguments.createMap();
        params.putString("title", title);
        params.putString("content", content);
        params.putString("extraMap", extraMap);
        PushModule.sendEvent("onNotificationClickedWithNoAction", params);
    }

    @Override
    protected void onNotificationRemoved(Context context, String title) {
        WritableMap params = Arguments.createMap();
        params.putString("title", title);
        // Only the title is available for a removed notification, so this event carries nothing
        // else.
        PushModule.sendEvent("onNotificationRemoved", params);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String content, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.d("MPS:AgooMessageReceiver", "onNotificationReceivedInApp:" + title+content+ extraMap.toString());
        WritableMap params = Arguments.createMap();
        params.putString("title", title);
        params.putString("content",content);
        // When the map is empty the extraMap key is left out entirely, so JavaScript must treat a
        // missing key as having no extras.
        if (extraMap.size() > 0) {
            params.putString("extraMap", new Gson().toJson(extraMap));
        }
        // Every value in the map is a string, so openType is converted; for example, 1 becomes
        // "1".
        params.putString("openType",openType+"");
        params.putString("openActivity",openActivity);
        params.putString("openUrl",openUrl);
        PushModule.sendEvent("onNotificationReceivedInApp", params);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.d("MPS:AgooMessageReceiver", "onMessage:" + cPushMessage.toString());
        WritableMap params = Arguments.createMap();
        // Only the message id, content and title of the CPushMessage are forwarded.
        params.putString("messageId", cPushMessage.getMessageId());
        params.putString("content", cPushMessage.getContent());
        params.putString("title", cPushMessage.getTitle());
        PushModule.sendEvent("onMessage", params);
    }

    @Override
    protected void onNotification(Context context, String title, String content, Map<String, String> extraMap) {
        Log.d("MPS:AgooMessageReceiver", "onNotification:" + content+ extraMap.toString());
        WritableMap params = Arguments.createMap();
        params.putString("title", title);
        params.putString("content", content);
        // Extras are merged into the top level of the map, and putString replaces existing keys.
        // An extra named "title" or "content" therefore overwrites the value put above; for
        // example, extra title=x results in title "x".
        for (Map.Entry<String, String> entry : extraMap.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        PushModule.sendEvent("onNotification", params);
    }
}
