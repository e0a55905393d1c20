package com.ss.render.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An image that can be faded, as a piece in the hand is when it fits nowhere.
 */
public class GemImage extends Image {

    public GemImage(TextureRegion region) {
        super(region);
    }

    public void fade(float alpha) {
        // Only the alpha changes and the tint's colour is kept. 1 makes it opaque again.
        getColor().a = alpha;
    }
}
