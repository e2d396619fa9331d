package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Capacitor's CapacitorPlugin: the name the web layer calls a plugin by. */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    /**
     * Only name is declared here; Capacitor's annotation also has permissions and requestCodes.
     */
    String name();
}
