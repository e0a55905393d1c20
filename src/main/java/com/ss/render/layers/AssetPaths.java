/*
 * Builds asset paths by putting a folder prefix in front of a relative path, and holds the shared
 * min and mag texture filters that applyFilters sets on a texture.
 */
package com.ss.render.layers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public abstract class AssetPaths {
	
	/**
	 * Both filters are public and can be changed, so a change affects every later applyFilters
	 * call.
	 */
	public static Texture.TextureFilter minFilter = Texture.TextureFilter.Linear;
	public static Texture.TextureFilter magFilter = Texture.TextureFilter.Linear;
	
	private static BitmapFont defaultFont = null;

	public static String fontPath(String path) {
		return "font/" + path;
	}

	public static String particlePath(String path) {
		return "particle/" + path;
	}

	public static String soundPath(String path) {
		return "sound/" + path;
	}

	public static String atlasPath(String path) {
		return "textureAtlas/" + path;
	}

	public static void applyFilters(Texture texture) {
		texture.setFilter(minFilter, magFilter);
	}

	
}
