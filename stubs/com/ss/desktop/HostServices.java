package com.ss.desktop;

import com.badlogic.gdx.Gdx;
import com.ss.config.ConfigLookup;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * STAND-IN for the host's services (analytics, rewarded video, store rating, remote config), which
 * the phone app that hosts the game provides. Events and ratings are only logged; config values
 * come from Java system properties (-DRocketNum=3), else the default given; the language is the
 * JVM's; the video is always ready and reports itself watched.
 */
public class HostServices implements ConfigLookup {

    @Override
    public void logEvent(String event) {
        Gdx.app.log("HostServices", "event " + event);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public boolean isVideoReady() {
        return true;
    }

    @Override
    public void showVideo(Consumer<Boolean> result) {
        Gdx.app.log("HostServices", "video watched");
        result.accept(true);
    }

    @Override
    public void rateGame() {
        Gdx.app.log("HostServices", "rate game in the store");
    }

    @Override
    public void onGameEnded() {
        Gdx.app.log("HostServices", "game ended");
    }
}
