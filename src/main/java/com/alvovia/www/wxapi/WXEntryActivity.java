/*
 * Takes each intent that WeChat sends back to the app, passes it to WeChatModule.handleIntent, and
 * closes at once without showing a screen.
 */
package com.alvovia.www.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        WeChatModule.handleIntent(getIntent());
        finish();
    }
}
