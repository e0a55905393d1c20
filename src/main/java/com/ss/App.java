package com.ss;

import com.badlogic.gdx.Gdx;
import com.ss.block.game.GameScreen;
import com.ss.config.ConfigLookup;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.ScreenController;

/**
 * The game: sets up the layers for the 720 x 1280 world the screens are laid out for and shows the
 * game screen.
 */
public class App extends ScreenController {
    /**
     * The host's services (analytics, rewarded video, store rating, remote config), handed in by
     * the launcher before the game starts.
     */
    public static ConfigLookup platform;
    /**
     * Vertical shift of the game screen and the height of the host's top safe area; 0 where the
     * host has none.
     */
    public static float screenOffset;
    public static float topOffset;

    @Override
    public void create() {
        // The world is 720 x 1280; this has to run before the resize and before any screen is
        // built.
        LayerManager.init(720, 1280, 0, 0, null);
        // The viewport has no world size until its first update, and the screen lays out from it.
        LayerManager.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Built last, so the screen lays out against a viewport that already has its world size.
        setScreen(new GameScreen());
    }
}
