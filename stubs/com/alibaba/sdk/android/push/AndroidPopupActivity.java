/*
 * Stand-in for the Aliyun push SDK's AndroidPopupActivity, which a vendor channel's notification opens: reads the push
 * (title, content, extraMap as JSON) from the intent that opened it.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!intent.hasExtra("title") && !intent.hasExtra("content")) {
            onNotPushData(intent);
            return;
        }
        Map<String, String> extraMap;
        try {
            extraMap = MessageReceiver.extras(MessageReceiver.extraMap(intent));
        } catch (RuntimeException e) {
            onParseFailed(intent);
            return;
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("content"), extraMap);
    }

    public void onNotPushData(Intent intent) {
    }

    public void onParseFailed(Intent intent) {
    }

    protected abstract void onSysNoticeOpened(String title, String content, Map<String, String> extraMap);
}
