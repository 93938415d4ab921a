package com.alvovia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void packagesRegisterTheEightModulesUnderTheirJsNames() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertEquals(new HashSet<>(Arrays.asList("APKManager", "BarStatus", "BundleInfo", "InvokeAppFromUrl", "UMS",
                "MPush", "JcyyWxpApp", "JcyyWxpPay")), app.getReactNativeHost().getModules().keySet());
    }
}
