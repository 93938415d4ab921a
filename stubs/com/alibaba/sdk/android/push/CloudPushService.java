/*
 * Stand-in for the Aliyun push SDK's CloudPushService and the push server behind it, which can't be had here. It keeps
 * the server's state in memory (the device id that registration gives, aliases, account, tags per target, vendor
 * channels, channel on/off), answers each call from that state, and delivers pushes to the app's MessageReceiver as
 * broadcasts while the channel is on.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private final Set<String> aliases = new LinkedHashSet<>();
    private final Map<Integer, Set<String>> tags = new HashMap<>();
    private final Map<String, Context> thirdChannels = new LinkedHashMap<>();
    private String deviceId;
    private String account;
    private boolean channelOn = true;

    /** The server's log level means nothing here. */
    public void setLogLevel(int logLevel) {
    }

    public synchronized void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    /** A vendor channel (xiaomi, huawei, …) registered by the app whose context is given. */
    public synchronized void addThirdChannel(String vendor, Context context) {
        thirdChannels.put(vendor, context);
    }

    public synchronized Map<String, Context> getThirdChannels() {
        return new LinkedHashMap<>(thirdChannels);
    }

    public synchronized void addAlias(String alias, CommonCallback callback) {
        if (refused(callback, "alias", alias)) return;
        aliases.add(alias);
        callback.onSuccess(alias);
    }

    public synchronized void removeAlias(String alias, CommonCallback callback) {
        if (refused(callback, "alias", alias)) return;
        if (!aliases.remove(alias)) {
            callback.onFailed("ALIAS_NOT_BOUND", alias + " is not bound");
            return;
        }
        callback.onSuccess(alias);
    }

    public synchronized void listAliases(CommonCallback callback) {
        if (refused(callback, null, null)) return;
        callback.onSuccess(TextUtils.join(",", aliases));
    }

    public synchronized void bindAccount(String account, CommonCallback callback) {
        if (refused(callback, "account", account)) return;
        this.account = account;
        callback.onSuccess(account);
    }

    public synchronized void turnOnPushChannel(CommonCallback callback) {
        if (refused(callback, null, null)) return;
        channelOn = true;
        callback.onSuccess("on");
    }

    public synchronized void turnOffPushChannel(CommonCallback callback) {
        if (refused(callback, null, null)) return;
        channelOn = false;
        callback.onSuccess("off");
    }

    /** target 1: the device, 2: the bound account, 3: a bound alias. */
    public synchronized void listTags(int target, CommonCallback callback) {
        if (refusedTarget(target, null, callback)) return;
        callback.onSuccess(TextUtils.join(",", tagsOf(target)));
    }

    public synchronized void bindTag(int target, String[] tagNames, String alias, CommonCallback callback) {
        if (refusedTarget(target, alias, callback) || refusedTags(tagNames, callback)) return;
        for (String tag : tagNames) tagsOf(target).add(tag);
        callback.onSuccess(TextUtils.join(",", tagsOf(target)));
    }

    public synchronized void unbindTag(int target, String[] tagNames, String alias, CommonCallback callback) {
        if (refusedTarget(target, alias, callback) || refusedTags(tagNames, callback)) return;
        for (String tag : tagNames) tagsOf(target).remove(tag);
        callback.onSuccess(TextUtils.join(",", tagsOf(target)));
    }

    /** The push server's side: sends the push to the app's receiver, unless the device is unregistered or off. */
    public synchronized boolean deliver(Context app, Intent push) {
        if (deviceId == null || !channelOn) return false;
        app.sendBroadcast(push.setAction(MessageReceiver.ACTION).setPackage(app.getPackageName()));
        return true;
    }

    private Set<String> tagsOf(int target) {
        return tags.computeIfAbsent(target, t -> new LinkedHashSet<>());
    }

    private boolean refused(CommonCallback callback, String what, String value) {
        if (deviceId == null) {
            callback.onFailed("NOT_REGISTERED", "the device is not registered");
        } else if (what != null && TextUtils.isEmpty(value)) {
            callback.onFailed("EMPTY_" + what.toUpperCase(), what + " is empty");
        } else {
            return false;
        }
        return true;
    }

    private boolean refusedTarget(int target, String alias, CommonCallback callback) {
        if (refused(callback, null, null)) return true;
        if (target < 1 || target > 3) {
            callback.onFailed("BAD_TARGET", "unknown target " + target);
        } else if (target == 2 && account == null) {
            callback.onFailed("NO_ACCOUNT", "no account is bound");
        } else if (target == 3 && !aliases.contains(alias)) {
            callback.onFailed("ALIAS_NOT_BOUND", alias + " is not bound");
        } else {
            return false;
        }
        return true;
    }

    private boolean refusedTags(String[] tagNames, CommonCallback callback) {
        if (tagNames.length > 0) return false;
        callback.onFailed("EMPTY_TAGS", "no tags given");
        return true;
    }
}
