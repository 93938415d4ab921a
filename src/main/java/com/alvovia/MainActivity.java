/*
 * Sets up the React Native host activity. On creation it hands itself to BarStatus, then caches
 * any launch URI and any JPush extra payload in InvokeAppFromUrl so that JS can read them later.
 */
package com.alvovia;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alvovia.www.JcyyUtil.BarStatus;
import com.alvovia.www.JcyyUtil.InvokeAppFromUrl;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BarStatus keeps this activity, and its getHeight rejects when no activity is set.
        BarStatus.initActivity(this);
        // 外部链接打开app
        if (getIntent().getData() != null) {
            InvokeAppFromUrl.initData(getIntent().getData().toString());
        }
        // 极光推送打开app
        String jpushData = getIntent().getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (jpushData != null) {
            InvokeAppFromUrl.cacheJPushData(jpushData);
        }
    }
}
