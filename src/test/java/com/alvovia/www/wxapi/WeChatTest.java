/*
 * Tests, under Robolectric, the WeChat bridge: the pay and app modules fetched by their JS names,
 * and the two entry activities that WeChat opens. A module call's results are read from an Answer,
 * whose got list holds them in call order. An activity counts as passing its intent on when the
 * WeChatModule log tag holds "handleIntent " plus that intent. Each activity test also checks that
 * the activity finishes itself.
 */
package com.alvovia.www.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.alvovia.AppHarness;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WeChatTest extends AppHarness {
    private boolean handedToWeChatModule(Intent intent) {
        // The whole message must match exactly, so any other line logged under the same tag does
        // not count.
        return ShadowLog.getLogsForTag("WeChatModule").stream().anyMatch(log -> log.msg.equals("handleIntent " + intent));
    }

    @Test
    public void isSupportedAndOpenWxAppAnswerFalseWithoutWeChat() {
        Answer answer = new Answer();
        this.<JcyyWxPayModule>module("JcyyWxpPay").isSupported(answer);
        this.<JcyyWxAppModule>module("JcyyWxpApp").isSupported(answer);
        Map<String, Object> miniProgram = new HashMap<>();
        miniProgram.put("userName", "gh_0123456789ab");
        miniProgram.put("path", "pages/index/index?test=123");
        this.<JcyyWxAppModule>module("JcyyWxpApp").openWxApp(new ReadableMap(miniProgram), answer);
        // The three false answers come in call order: the pay module's isSupported, the app
        // module's isSupported, then openWxApp.
        assertEquals(Arrays.asList(false, false, false), answer.got);
    }

    @Test
    public void payResolvesWithWeChatsAnswerThroughWXPayEntryActivity() {
        JcyyWxPayModule pay = module("JcyyWxpPay");
        pay.registerApp("wx0123456789");
        Map<String, Object> params = new HashMap<>();
        for (String key : new String[]{"appid", "partnerid", "prepayid", "noncestr", "sign"}) params.put(key, key + "-1");
        params.put("timestamp", 1700000000.0);
        Answer answer = new Answer();
        pay.pay(new ReadableMap(params), answer);
        // The answer is still empty here, so pay leaves it open until a response arrives.
        assertTrue(answer.got.isEmpty());

        PayResp resp = new PayResp();
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtras(bundle)).setup().get();
        // The SDK's handleIntent refuses an intent that WeChat did not send; past its check it calls onResp with the PayResp.
        assertTrue(answer.got.isEmpty());
        entry.onResp(resp);
        // The answer is one map holding only the errCode set on the PayResp above.
        assertEquals("[{\"errCode\":-2}]", answer.got.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void beforeRegisterAppWXPayEntryActivityHandsItsIntentToWeChatModule() {
        // APP_ID is static and shared by every test in the process, so this test sets it itself
        // rather than depend on test order.
        JcyyWxPayModule.APP_ID = "";
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtra("_wxapi_command_type", 5);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(handedToWeChatModule(entry.getIntent()));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wxEntryActivityHandsItsIntentToWeChatModule() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)).setup().get();
        assertTrue(handedToWeChatModule(entry.getIntent()));
        assertTrue(entry.isFinishing());
    }
}
