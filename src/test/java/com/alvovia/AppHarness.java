package com.alvovia;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the app as Android and React Native would: MainApplication, its modules, MainActivity; JS gets events. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected MainApplication app;
    protected ActivityController<MainActivity> main;
    /** Each event that reached JS, as "name json". */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getReactNativeHost().getReactContext().setJSSide((proxy, method, args) -> events.add(args[0] + " " + args[1]));
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) {
        return (T) app.getReactNativeHost().getModules().get(name);
    }

    /** A JS promise or callback: keeps what it was given, a rejection as "reject …". */
    public static class Answer implements Promise, Callback {
        public final List<Object> got = new CopyOnWriteArrayList<>();

        public void resolve(Object value) {
            got.add(value);
        }

        public void reject(String message) {
            got.add("reject " + message);
        }

        public void reject(Throwable throwable) {
            got.add("reject " + throwable);
        }

        public void invoke(Object... args) {
            got.add(Arrays.asList(args));
        }
    }
}
