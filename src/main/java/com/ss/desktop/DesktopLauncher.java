/*
 * Starts the game in a desktop window. The host services go into App before the application is
 * built, then the game runs in a titled 480 x 848 window at 60 frames a second; configuration() is
 * shared with the tests.
 */
package com.ss.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.ss.App;

public class DesktopLauncher {

    public static void main(String[] args) {
        // Set first, since App and ConfigStore read the services from this static field.
        App.platform = new HostServices();
        new Lwjgl3Application(new App(), configuration());
    }

    public static Lwjgl3ApplicationConfiguration configuration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Block Puzzle");
        // The size the screen controller resizes to after a transition.
        config.setWindowedMode(480, 848);
        config.setForegroundFPS(60);
        return config;
    }
}
