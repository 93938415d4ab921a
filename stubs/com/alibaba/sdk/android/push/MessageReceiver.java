/*
 * Stand-in for the Aliyun push SDK's MessageReceiver: turns the broadcasts of the push channel (action ACTION, extra
 * "type" naming the callback, then title, content, extraMap as JSON, messageId, openType, openActivity, openUrl)
 * into its callbacks.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String extraMap = extraMap(intent);
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "notification":
                onNotification(context, title, content, extras(extraMap));
                break;
            case "message":
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, content));
                break;
            case "opened":
                onNotificationOpened(context, title, content, extraMap);
                break;
            case "clickedWithNoAction":
                onNotificationClickedWithNoAction(context, title, content, extraMap);
                break;
            case "removed":
                onNotificationRemoved(context, title);
                break;
            case "receivedInApp":
                onNotificationReceivedInApp(context, title, content, extras(extraMap), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                break;
            default:
        }
    }

    /** The push's extras as JSON, "{}" when it has none. */
    static String extraMap(Intent intent) {
        return intent.hasExtra("extraMap") ? intent.getStringExtra("extraMap") : "{}";
    }

    static Map<String, String> extras(String json) {
        Map<String, String> map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
        return map == null ? new HashMap<>() : map;
    }

    protected abstract void onNotification(Context context, String title, String content, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String content, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String content, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String title);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String content,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);
}
