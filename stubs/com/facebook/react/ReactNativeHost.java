/*
 * Stand-in for React Native's ReactNativeHost: on first use it creates the React context and the modules of the
 * application's packages, under their JS names.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
    private final Application application;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactApplicationContext getReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    // A same-named later module silently replaces the earlier one; React Native
                    // throws unless that module allows overriding.
                    modules.put(module.getName(), module);
                }
            }
        }
        return reactContext;
    }

    public Map<String, NativeModule> getModules() {
        getReactContext();
        return modules;
    }
}
