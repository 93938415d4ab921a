/*
 * Stand-in for React Native's ReactContext. JS modules are proxies whose calls go, in order, to the JS side that the
 * host sets; the host's activity hands it the current activity and its activity results.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private volatile InvocationHandler jsSide;
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void setJSSide(InvocationHandler jsSide) {
        this.jsSide = jsSide;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            InvocationHandler js = jsSide;
            synchronized (this) {
                return js == null ? null : js.invoke(proxy, method, args);
            }
        }));
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostPause() {
        // This stub clears the current activity on pause; React Native keeps it until
        // onHostDestroy, so getCurrentActivity here gives null while paused.
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
