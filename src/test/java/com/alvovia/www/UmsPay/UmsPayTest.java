/*
 * Checks the payment module through MainActivity: how it detects the wallet package, how a payment
 * started for a result is answered, how results with request code 10 become UnionPayResponse
 * events, and that payWX logs its request with channel 01.
 */
package com.alvovia.www.UmsPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alvovia.AndroidHost;
import com.alvovia.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class UmsPayTest extends AppHarness {
    @Test
    public void isPaymentAppInstalledAsksForTheUnionPayWallet() {
        UmsPayModule ums = module("UMS");
        Answer answer = new Answer();
        ums.isPaymentAppInstalled(answer);
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.unionpay";
        // Installing a package named com.unionpay turns the answer from false to true, so the
        // check goes by that package name.
        shadowOf(app.getPackageManager()).installPackage(wallet);
        ums.isPaymentAppInstalled(answer);
        assertEquals(Arrays.asList(Arrays.asList(false), Arrays.asList(true)), answer.got);
    }

    @Test
    public void cloudPayIsAnsweredUnpaidThroughMainActivitysResult() throws Exception {
        UmsPayModule ums = module("UMS");
        ums.CloudPay("tn-42", "01");
        // Runs the activity CloudPay started for a result and delivers its result to MainActivity,
        // which turns it into the event below.
        AndroidHost.answerResults(main.get());
        assertEquals(Arrays.asList("UnionPayResponse {\"pay_result\":\"cancel\",\"msg\":\"用户取消了支付\"}"), events);
    }

    @Test
    public void walletResultsBecomeUnionPayResponseEvents() {
        String[][] results = {
                {"success", "{\"sign\":\"s1\",\"data\":\"d1\"}"}, {"success", "not json"}, {"fail", null}, {"pending", null}};
        for (String[] result : results) {
            Intent data = new Intent().putExtra("pay_result", result[0]);
            if (result[1] != null) data.putExtra("result_data", result[1]);
            shadowOf(main.get()).callOnActivityResult(10, Activity.RESULT_OK, data);
        }
        // Of these two results, only one adds an event, the empty object at the end.
        shadowOf(main.get()).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("other", "x"));
        shadowOf(main.get()).callOnActivityResult(10, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(
                "UnionPayResponse {\"sign\":\"s1\",\"data\":\"d1\",\"pay_result\":\"success\",\"msg\":\"支付成功！\"}",
                "UnionPayResponse {\"pay_result\":\"success\",\"msg\":\"支付成功！\"}",
                "UnionPayResponse {\"pay_result\":\"fail\",\"msg\":\"支付失败！\"}",
                "UnionPayResponse {\"pay_result\":\"pending\",\"msg\":\"\"}",
                "UnionPayResponse {}"), events);
    }

    @Test
    public void payWXHandsTheWeChatChannelRequestToChinaUms() {
        UmsPayModule ums = module("UMS");
        ums.payWX("{\"appPayRequest\":\"x\"}");
        // The request is seen through the UnifyPayPlugin log line, which ends with the channel and
        // the JSON passed in.
        assertTrue(ShadowLog.getLogsForTag("UnifyPayPlugin").stream()
                .anyMatch(log -> log.msg.endsWith("payChannel=01 payData={\"appPayRequest\":\"x\"}")));
    }
}
