/*
 * Checks what app start-up registers: the module map that the ReactNativeHost builds from both
 * packages, keyed by JS name, and the five vendor push channels, each bound to the application
 * context.
 */
package com.alvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void packagesRegisterTheEightModulesUnderTheirJsNames() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Comparing whole key sets means a missing, extra or renamed module fails the test.
        assertEquals(new HashSet<>(Arrays.asList("APKManager", "BarStatus", "BundleInfo", "InvokeAppFromUrl", "UMS",
                "MPush", "JcyyWxpApp", "JcyyWxpPay")), app.getReactNativeHost().getModules().keySet());
    }

    @Test
    public void startRegistersTheFiveVendorPushChannels() {
        // Robolectric creates the application before each test, so MainApplication.onCreate has
        // already registered these channels.
        Map<String, Context> channels = PushServiceFactory.getCloudPushService().getThirdChannels();
        for (String vendor : new String[]{"xiaomi", "huawei", "vivo", "oppo", "meizu"}) {
            assertSame(vendor, RuntimeEnvironment.getApplication(), channels.get(vendor));
        }
    }
}
