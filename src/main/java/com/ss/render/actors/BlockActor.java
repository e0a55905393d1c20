package com.ss.render.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A block on the board. Its value greys it: 0 draws it as it is, 1 dark grey; the alpha is kept.
 */
public class BlockActor extends Image {

    public BlockActor(TextureRegion region) {
        super(region);
    }

    public void setValue(float value) {
        // Linear in the value: 0.5 gives 0.65 and 1 gives 0.3.
        float shade = 1f - 0.7f * value;
        getColor().set(shade, shade, shade, getColor().a);
    }
}
