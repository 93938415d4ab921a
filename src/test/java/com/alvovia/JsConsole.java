/*
 * Runs a script against the app hosted by Robolectric and prints a transcript: each line echoed
 * with >, each module event, and each promise or callback outcome. After every line it runs queued
 * main-looper work once, prints each recorded activity start, and hands back results to the
 * current activity.
 */
package com.alvovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.ReactNativeHost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The JS console: plays React Native's part, and Android's part for the other apps, while Robolectric hosts the app.
 * Run: mvn -q test -Dtest=JsConsole -Djs=calls.txt. Each line of the file is one of
 * Module.method(JSON args) | start <activity class> [data URI] [{extras}] | broadcast <action> [{extras}] | sleep <ms>
 * | prefs <shared preferences name>
 */
@RunWith(RobolectricTestRunner.class)
public class JsConsole {
    /**
     * HTML escaping is off, so characters such as <, > and & print as themselves in JSON output.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private Application app;
    /**
     * The latest launched activity that did not finish during setup; results of activities it
     * starts for a result are delivered back to it.
     */
    private Activity current;
    private Map<String, NativeModule> modules;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidHost.bindDownloadService(app);
        ReactNativeHost host = ((MainApplication) app).getReactNativeHost();
        host.getReactContext().setJSSide((proxy, method, args) -> {
            print("event " + args[0] + " " + json(args[1]));
            return null;
        });
        modules = host.getModules();
        start(new Intent(app, MainActivity.class));
        // The js system property names the script, relative to the working directory, and defaults
        // to calls.txt.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("js", "calls.txt")))) {
            if (line.isBlank() || line.startsWith("//")) continue;
            print("> " + line);
            // A failing line prints its error and the script goes on; for a reflective call the
            // module's own exception is printed, not the wrapper.
            try {
                execute(line.trim());
            } catch (InvocationTargetException e) {
                print("error " + e.getCause());
            } catch (Exception e) {
                print("error " + e);
            }
        }
    }

    private void execute(String line) throws Exception {
        // Splits into at most three parts: the keyword, its first argument, and the untouched
        // rest, which may hold a URI and JSON extras that contain spaces.
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "start":
                Intent intent = new Intent().setClassName(app, words[1]);
                // A rest that does not start with a brace begins with the data URI, and whatever
                // follows the URI is the extras JSON.
                if (!rest.isEmpty() && !rest.startsWith("{")) {
                    String[] uri = rest.split("\\s+", 2);
                    intent.setData(Uri.parse(uri[0]));
                    rest = uri.length > 1 ? uri[1] : "";
                }
                start(putExtras(intent, rest));
                break;
            case "broadcast":
                app.sendBroadcast(putExtras(new Intent(words[1]).setPackage(app.getPackageName()), rest));
                break;
            case "sleep":
                AndroidHost.settle(Long.parseLong(words[1]));
                break;
            case "prefs":
                // Mode 0 is private mode; getAll prints every stored key with its value.
                print("prefs " + GSON.toJson(app.getSharedPreferences(words[1], 0).getAll()));
                break;
            default:
                call(line);
        }
        // With 0, the settle loop runs once: the main looper idles 20 ms of clock with no sleep,
        // so posted work runs before starts are printed.
        AndroidHost.settle(0);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) print("started " + started);
        if (current != null) AndroidHost.answerResults(current);
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Activity activity = AndroidHost.launch(intent);
        // An activity that finishes during setup, such as one that forwards elsewhere, leaves
        // current unchanged.
        if (!activity.isFinishing()) current = activity;
    }

    private static Intent putExtras(Intent intent, String json) {
        if (json.isBlank()) return intent;
        // Gson reads a JSON object into a Map whose numbers are all doubles, hence the number
        // handling below.
        for (Map.Entry<?, ?> extra : ((Map<?, ?>) GSON.fromJson(json, Map.class)).entrySet()) {
            String key = (String) extra.getKey();
            Object value = extra.getValue();
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                // Whole values become int extras and others become doubles: 2 gives int 2, and 2.5
                // stays 2.5.
                if (number == Math.rint(number)) intent.putExtra(key, (int) number);
                else intent.putExtra(key, number);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                // Nested objects, arrays and null are passed as their JSON text.
                intent.putExtra(key, GSON.toJson(value));
            }
        }
        return intent;
    }

    private void call(String line) throws Exception {
        int open = line.indexOf('(');
        if (open < 0 || !line.endsWith(")") || line.lastIndexOf('.', open) < 0) throw new IllegalArgumentException("not a call: " + line);
        // The module name ends at the last dot before the parenthesis, so dots inside the
        // arguments are ignored: MPush.addAlias("a.b") gives MPush.
        String moduleName = line.substring(0, line.lastIndexOf('.', open));
        String methodName = line.substring(moduleName.length() + 1, open);
        NativeModule module = modules.get(moduleName);
        if (module == null) throw new IllegalArgumentException("unknown module " + moduleName);
        // Uses the first public @ReactMethod with that name; overloads are not told apart.
        Method method = Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown method " + moduleName + "." + methodName));
        // Bracketing the argument text parses it as one JSON array: ("x", 3) becomes ["x", 3.0],
        // and () becomes an empty list.
        Iterator<?> js = GSON.fromJson("[" + line.substring(open + 1, line.length() - 1) + "]", List.class).iterator();
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // Promise and Callback parameters take no JSON value; too few values throw from next and
        // print as an error, and extra values are ignored.
        for (int i = 0; i < types.length; i++) args[i] = argument(types[i], js);
        // Lets the call through even when the module's class is not public.
        method.setAccessible(true);
        method.invoke(module, args);
    }

    @SuppressWarnings("unchecked")
    private static Object argument(Class<?> type, Iterator<?> js) {
        if (type == Promise.class) return new Promise() {
            public void resolve(Object value) {
                print("resolve " + json(value));
            }

            public void reject(String message) {
                print("reject " + message);
            }

            public void reject(Throwable throwable) {
                print("reject " + throwable);
            }
        };
        if (type == Callback.class) return (Callback) values -> print("callback " + json(values));
        Object value = js.next();
        // JSON numbers arrive as doubles, so int parameters are narrowed: 3.7 becomes 3.
        if (type == int.class) return ((Number) value).intValue();
        if (type == ReadableMap.class) return new ReadableMap((Map<String, Object>) value);
        if (type == ReadableArray.class) return new ReadableArray((List<Object>) value);
        return value;
    }

    private static String json(Object value) {
        if (value instanceof ReadableMap) return value.toString();
        // Callback arguments arrive as an Object array and are printed element by element, so
        // readable maps inside them keep their own text.
        if (value instanceof Object[]) return Arrays.stream((Object[]) value).map(JsConsole::json).collect(Collectors.joining(",", "[", "]"));
        return GSON.toJson(value);
    }

    private static synchronized void print(String line) {
        System.out.println(line);
    }
}
