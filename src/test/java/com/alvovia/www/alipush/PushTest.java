/*
 * Drives the push module and its broadcast receiver. Registration gives a device id, and aliases,
 * accounts and tags are then set and listed through callbacks that receive a success flag and a
 * value. Pushes sent as broadcasts of the receiver's action reach JS as events named by type,
 * except when the module holds no React context. The popup activity caches a push for
 * getAliPushData, opens MainActivity and emits the push later.
 */
package com.alvovia.www.alipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alvovia.AppHarness;
import com.alvovia.MainActivity;
import com.alvovia.www.JcyyUtil.InvokeAppFromUrl;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The push service keeps its registration for the whole run, as the device would, so the unregistered case runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushTest extends AppHarness {
    /**
     * Fetched from the module map before each test.
     */
    private PushModule push;

    @Before
    public void findModule() {
        push = module("MPush");
    }

    private List<?> last(Answer answer) {
        // Each callback call is kept as the list of its arguments, so this returns the latest
        // call's arguments.
        return (List<?>) answer.got.get(answer.got.size() - 1);
    }

    private static ReadableArray tags(String... tags) {
        // The cast passes the strings as the varargs array itself, giving a list of tags rather
        // than a list holding one array.
        return new ReadableArray(Arrays.asList((Object[]) tags));
    }

    /**
     * The a_ prefix makes name-ascending order run this before any test registers.
     */
    @Test
    public void a_callsBeforeRegistrationFailThenRegisterPushGivesOneDeviceId() {
        Answer answer = new Answer();
        push.addAlias("early", answer);
        // Callbacks take a success flag and a value; on failure the value is the error text.
        assertEquals(Arrays.asList(false, "addAlias failed. errorCode:NOT_REGISTERED, errorMsg:the device is not registered"),
                last(answer));
        push.registerPush(answer);
        String deviceId = (String) last(answer).get(1);
        assertEquals(true, last(answer).get(0));
        push.getDeviceId(answer);
        push.getDeviceId(answer);
        // Entries 2 and 3 are the two getDeviceId answers, after those of addAlias and
        // registerPush, and both give the registered id.
        assertEquals(Arrays.asList(Arrays.asList(deviceId), Arrays.asList(deviceId)), answer.got.subList(2, 4));
    }

    @Test
    public void aliasesAddedShowInListAliasesUntilRemoved() {
        Answer answer = new Answer();
        push.registerPush(answer);
        push.addAlias("", answer);
        assertEquals(Arrays.asList(false, "addAlias failed. errorCode:EMPTY_ALIAS, errorMsg:alias is empty"), last(answer));
        push.addAlias("zhang", answer);
        push.addAlias("li", answer);
        push.removeAlias("zhang", answer);
        // A successful remove answers with the alias it removed.
        assertEquals(Arrays.asList(true, "zhang"), last(answer));
        push.listAliases(answer);
        // listAliases gives one comma-separated string; registration persists across tests, so
        // only the presence and absence of names is checked.
        List<String> aliases = Arrays.asList(((String) last(answer).get(0)).split(","));
        assertTrue(aliases.contains("li"));
        assertFalse(aliases.contains("zhang"));
    }

    @Test
    public void tagsBoundPerTargetShowInListTagsUntilUnbound() {
        Answer answer = new Answer();
        push.registerPush(answer);
        push.bindAccount("user-1", answer);
        assertEquals(Arrays.asList(true, "user-1"), last(answer));
        // Tags are kept per target: target 1 gets vip and beta, then loses beta, and target 2 gets
        // gold.
        push.bindTag(1, tags("vip", "beta"), null, answer);
        push.unbindTag(1, tags("beta"), null, answer);
        push.bindTag(2, tags("gold"), "", answer);
        push.listTags(1, answer);
        List<String> device = Arrays.asList(((String) last(answer).get(0)).split(","));
        push.listTags(2, answer);
        assertTrue(device.contains("vip") && !device.contains("beta") && !device.contains("gold"));
        assertEquals(Arrays.asList("gold"), last(answer));
    }

    private Intent pushed(String type) {
        // Type chooses which event JS gets, and setPackage keeps the broadcast to this app.
        return new Intent(MessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra("type", type)
                .putExtra("title", "T").putExtra("content", "C").putExtra("extraMap", "{\"k\":\"v\"}");
    }

    @Test
    public void channelTurnedOffDeliversNothingUntilTurnedOn() {
        Answer answer = new Answer();
        push.registerPush(answer);
        push.turnOffPushChannel(answer);
        assertEquals(true, last(answer).get(0));
        // deliver returns false while the channel is off, so no event is recorded.
        assertFalse(PushServiceFactory.getCloudPushService().deliver(app, pushed("notification")));
        push.turnOnPushChannel(answer);
        assertTrue(PushServiceFactory.getCloudPushService().deliver(app, pushed("notification")));
        // Receivers run on the main looper, so it is idled before events are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onNotification {\"title\":\"T\",\"content\":\"C\",\"k\":\"v\"}"), events);
    }

    @Test
    public void eachPushReachesJsThroughTheReceiver() {
        for (String type : new String[]{"message", "opened", "clickedWithNoAction", "removed", "receivedInApp"}) {
            // Every push carries messageId and openType, yet only the message event keeps
            // messageId and only receivedInApp keeps openType.
            app.sendBroadcast(pushed(type).putExtra("messageId", "m1").putExtra("openType", 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Here extraMap stays a JSON string, while the notification event above spreads its keys
        // into the payload.
        assertEquals(Arrays.asList(
                "onMessage {\"messageId\":\"m1\",\"content\":\"C\",\"title\":\"T\"}",
                "onNotificationOpened {\"content\":\"C\",\"title\":\"T\",\"extraMap\":\"{\\\"k\\\":\\\"v\\\"}\"}",
                "onNotificationClickedWithNoAction {\"title\":\"T\",\"content\":\"C\",\"extraMap\":\"{\\\"k\\\":\\\"v\\\"}\"}",
                "onNotificationRemoved {\"title\":\"T\"}",
                "onNotificationReceivedInApp {\"title\":\"T\",\"content\":\"C\",\"extraMap\":\"{\\\"k\\\":\\\"v\\\"}\",\"openType\":\"1\"}"),
                events);
    }

    @Test
    public void pushBeforeAnyReactContextIsDropped() throws Exception {
        // The field is static, so setting it to null makes the push arrive with no React context.
        Field reactContext = PushModule.class.getDeclaredField("mContext");
        reactContext.setAccessible(true);
        reactContext.set(null, null);
        app.sendBroadcast(pushed("removed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        // Instead of emitting, the receiver logs reactContext==null under the module's class name.
        assertTrue(ShadowLog.getLogsForTag(PushModule.class.getName()).stream().anyMatch(log -> log.msg.equals("reactContext==null")));
    }

    @Test
    public void thePopupCachesThePushEmitsItLaterAndOpensMain() throws Exception {
        // Taken before the popup starts, to measure the delay before its event.
        long opened = SystemClock.uptimeMillis();
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, new Intent(app, PopupPushActivity.class)
                .putExtra("title", "T").putExtra("content", "C").putExtra("extraMap", "{\"k\":\"v\"}")).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
        Answer answer = new Answer();
        InvokeAppFromUrl invoke = module("InvokeAppFromUrl");
        invoke.getAliPushData(answer);
        invoke.getAliPushData(answer);
        // Served once: extraMap is a JSON object here, and the second read is empty.
        assertEquals(Arrays.asList("{\"title\":\"T\",\"content\":\"C\",\"extraMap\":{\"k\":\"v\"}}", ""), answer.got);
        for (int i = 0; i < 100 && events.isEmpty(); i++) Thread.sleep(20);
        // The device clock must have moved at least 3000 ms since the popup opened.
        assertTrue(SystemClock.uptimeMillis() - opened >= 3000);
        assertEquals(Arrays.asList("onSysNoticeOpened {\"title\":\"T\",\"content\":\"C\",\"extraMap\":\"{\\\"k\\\":\\\"v\\\"}\"}"), events);
    }

    @Test
    public void thePopupOpensMainWithoutPushDataButNotOnDataItCannotParse() {
        // With no extras, the popup still opens MainActivity.
        Robolectric.buildActivity(PopupPushActivity.class, new Intent(app, PopupPushActivity.class)).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PopupPushActivity broken = Robolectric.buildActivity(PopupPushActivity.class, new Intent(app, PopupPushActivity.class)
                .putExtra("title", "T").putExtra("extraMap", "not json")).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(broken.isFinishing());
    }
}
