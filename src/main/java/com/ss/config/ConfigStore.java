package com.ss.config;

import com.ss.App;

/**
 * Remote config values, read through the host's services.
 */
public final class ConfigStore {

    public static String lookup(String key, String defaultValue) {
        // App.platform has to be set before any lookup, or this throws.
        return App.platform.getString(key, defaultValue);
    }
}
