package com.getcapacitor;

import android.content.Context;

/** Stand-in for Capacitor's Plugin base class; BridgeActivity hands it the context. */
public class Plugin {
    Context context;

    public Context getContext() {
        return context;
    }
}
