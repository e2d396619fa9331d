package com.getcapacitor;

import android.util.Log;

import java.util.concurrent.CompletableFuture;

/** Stand-in for Capacitor's PluginCall: the web layer's options and its pending promise. */
public class PluginCall {
    private static final String TAG = "Capacitor";
    private final String name;
    private final JSObject options;
    /**
     * Unlike Capacitor, resolve and reject complete this future rather than answer the web layer.
     */
    final CompletableFuture<JSObject> promise = new CompletableFuture<>();

    PluginCall(String name, JSObject options) {
        this.name = name;
        this.options = options;
    }

    public String getString(String key) {
        return options.isNull(key) ? null : options.optString(key);
    }

    public void resolve(JSObject data) {
        Log.i(TAG, name + " resolve: " + data);
        promise.complete(data);
    }

    public void reject(String msg) {
        Log.i(TAG, name + " reject: " + msg);
        promise.completeExceptionally(new Exception(msg));
    }
}
