package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Capacitor's PluginMethod: marks a method the web layer may call. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {
}
