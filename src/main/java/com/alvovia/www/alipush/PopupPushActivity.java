/*
 * Handles a system notification opened through the push SDK's popup path. The AndroidPopupActivity
 * base parses the launch intent and calls onSysNoticeOpened, onNotPushData or onParseFailed. When
 * a notification is opened, its data is cached through InvokeAppFromUrl.cacheAliPushData and sent
 * to JavaScript after a 3-second delay on a background thread. MainActivity is then relaunched as
 * a fresh task.
 */
package com.alvovia.www.alipush;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.alvovia.MainActivity;
import com.alvovia.www.JcyyUtil.InvokeAppFromUrl;
import com.alvovia.www.R;

import java.util.Map;

/**
 * 辅助弹窗通知：打开系统通知后缓存推送数据、转发给rn并启动主界面。
 */
public class PopupPushActivity extends AndroidPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);
        Log.d("AIXI_Push", String.format("onCreate:%s", getIntent().getExtras()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("AIXI_Push", String.format("onNewIntent:%s", intent.getExtras()));

    }
    @Override
    public void onNotPushData(Intent intent) {
        super.onNotPushData(intent);
        Log.d("AIXI_Push", String.format("onNotPushData:%s", intent.getExtras()));

        // An intent that carries no push data still opens the main screen.
        startMain();
    }

    @Override
    public void onParseFailed(Intent intent){
        super.onParseFailed(intent);
        // This path only logs and does not call startMain, so this activity remains on screen.
        Log.d("AIXI_Push", String.format("onParseFailed:%s", intent.getExtras()));
    }

    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
        Log.d("AIXI_Push", String.format( "title:%s summary:%s ext:%s", title, content, extraMap.toString()) );
        WritableMap params = Arguments.createMap();
        params.putString("title", title);
        params.putString("content", content);
        if (extraMap.size() > 0) {
            params.putString("extraMap", new Gson().toJson(extraMap));
        }

        // 缓存推送数据
        AliPushBean aliPushBean = new AliPushBean();
        aliPushBean.setTitle(title);
        aliPushBean.setContent(content);
        aliPushBean.setExtraMap(extraMap);
        // The cache is written before this activity is replaced, so it does not depend on the
        // delayed event below.
        InvokeAppFromUrl.cacheAliPushData(aliPushBean);
        // 发送数据到rn
        new Thread(() -> {
            // The sleep runs on its own thread, so the UI is not blocked. If PushModule still has
            // no React context after 3000 ms, the event is only logged; the cached copy remains.
            SystemClock.sleep(3000);
            PushModule.sendEvent("onSysNoticeOpened", params);
        }).start();

        startMain();
    }

    private void startMain(){
        Intent mainIntent = new Intent(PopupPushActivity.this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing task, so MainActivity starts as
        // its new root, and finish() then closes this activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }
}
