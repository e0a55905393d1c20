package com.ss.config;

import com.badlogic.gdx.Gdx;

import java.util.function.Consumer;

/**
 * The host's services: analytics, rewarded video, store rating and remote config.
 */
public interface ConfigLookup {

    void logEvent(String event);

    /**
     * Remote config. The default is used when the host has no value for the key.
     */
    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    String getLanguage();

    boolean isVideoReady();

    /**
     * Plays a rewarded video; the result is true when it was watched to the end.
     */
    void showVideo(Consumer<Boolean> result);

    void rateGame();

    void onGameEnded();

    /**
     * Writes under the ConfigLookup tag.
     */
    static void log(String message) {
        Gdx.app.log("ConfigLookup", message);
    }
}
