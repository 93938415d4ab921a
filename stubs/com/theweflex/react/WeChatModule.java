/* Stand-in for react-native-wechat's WeChatModule (its Java needs Fresco and an old WeChat SDK): takes the intent. */
package com.theweflex.react;

import android.content.Intent;
import android.util.Log;

public class WeChatModule {
    public static void handleIntent(Intent intent) {
        Log.i("WeChatModule", "handleIntent " + intent);
    }
}
