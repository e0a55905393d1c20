package com.ss.render.layers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Loads and keeps the game's atlases, fonts and particle effects, by file name under the folders
 * of AssetPaths. Atlases and fonts are loaded flipped for the y-down camera.
 */
public final class Assets {

    /**
     * One manager for the whole program. It keeps each loaded asset under its path.
     */
    private static final AssetManager manager = new AssetManager();

    public static boolean exists(String path) {
        // True only once loading has finished. A load that is still queued gives false.
        return manager.isLoaded(path);
    }

    public static String describe(String name, String atlas) {
        return name + " (" + atlas + ")";
    }

    public static void log(String message) {
        Gdx.app.log("Assets", message);
    }

    /**
     * Finishes every load still queued.
     */
    public static void flush() {
        // Blocks until the whole queue is loaded.
        manager.finishLoading();
    }

    public static ParticleEffect load(String name) {
        return get(AssetPaths.particlePath(name), ParticleEffect.class, null);
    }

    /**
     * Applies the AssetPaths filters to the textures of the effect.
     */
    public static void prepare(ParticleEffect effect) {
        for (ParticleEmitter emitter : effect.getEmitters()) {
            for (Sprite sprite : emitter.getSprites()) {
                AssetPaths.applyFilters(sprite.getTexture());
            }
        }
    }

    /**
     * Gives back one reference to a loaded asset; an object that was not loaded here is ignored.
     */
    public static void release(Object asset) {
        // Null for an object this manager did not load.
        String path = manager.getAssetFileName(asset);
        // Drops one reference. The manager disposes the asset once none are left.
        if (path != null) manager.unload(path);
    }

    public static TextureAtlas getAtlas(String name) {
        // True loads the atlas regions flipped for the y-down camera.
        return get(AssetPaths.atlasPath(name), TextureAtlas.class, new TextureAtlasLoader.TextureAtlasParameter(true));
    }

    public static BitmapFont getFont(String name) {
        BitmapFontLoader.BitmapFontParameter parameter = new BitmapFontLoader.BitmapFontParameter();
        parameter.flip = true;
        return get(AssetPaths.fontPath(name), BitmapFont.class, parameter);
    }

    private static <T> T get(String path, Class<T> type, AssetLoaderParameters<T> parameter) {
        // Loads on first use and blocks until this one asset is ready. Later calls return the same
        // instance and add no reference, so a single release unloads it for every holder.
        if (!manager.isLoaded(path, type)) {
            manager.load(path, type, parameter);
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, type);
    }
}
