/*
 * Keeps each sound once in a map by name and holds one looping music track, which a new load
 * disposes and replaces. The muted flag gates every play call.
 */
package com.ss.render.layers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Plays the game's sounds, by file name under the sound folder, and its one looping music.
 */
public final class SoundManager {

    private static final ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
    private static Music music;
    private static boolean muted;

    public static void loadSound(String name) {
        if (!sounds.containsKey(name)) {
            sounds.put(name, Gdx.audio.newSound(Gdx.files.internal(AssetPaths.soundPath(name))));
        }
    }

    public static void loadMusic(String name) {
        if (music != null) music.dispose();
        music = Gdx.audio.newMusic(Gdx.files.internal(AssetPaths.soundPath(name)));
        music.setLooping(true);
    }

    public static void setMuted(boolean muted) {
        SoundManager.muted = muted;
        // Unmuting does not resume the music; playMusic has to be called again.
        if (muted && music != null) music.pause();
    }

    public static void playMusic() {
        if (!muted && music != null) music.play();
    }

    public static void play(String name) {
        // A name never passed to loadSound gets null from the map, so loadSound must come first.
        if (!muted) sounds.get(name).play();
    }
}
