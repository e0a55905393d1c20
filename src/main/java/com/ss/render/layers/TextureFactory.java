package com.ss.render.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ss.block.game.DualLabel;
import com.ss.render.actors.BlockActor;
import com.ss.render.widgets.GemImage;

/**
 * Builds images and buttons from atlas regions, each sized to its region.
 */
public final class TextureFactory {

    public static TextureRegion getRegion(TextureAtlas atlas, String name) {
        return atlas.findRegion(name);
    }

    public static Image createImage(TextureAtlas atlas, String name) {
        // A GemImage, so a piece in the hand can be faded.
        return new GemImage(getRegion(atlas, name));
    }

    /**
     * A plain image for the landing preview; its group sets the preview tint.
     */
    public static Image createPreviewImage(TextureAtlas atlas, String name) {
        return new Image(getRegion(atlas, name));
    }

    /**
     * A block on the board, which can be tweened to grey.
     */
    public static Image createRegionImage(TextureAtlas atlas, String name) {
        // A BlockActor, so the block can be greyed through setValue.
        return new BlockActor(getRegion(atlas, name));
    }

    public static Button createButton(TextureAtlas atlas, String name) {
        return new Button(new TextureRegionDrawable(getRegion(atlas, name)));
    }

    /**
     * A button with a text in colour over an outline colour, centred on the button and moved by dx
     * and dy.
     */
    public static Button createButton(TextureRegion region, BitmapFont font, String text, Color color,
            Color outlineColor, float scale, float dx, float dy) {
        // The button takes its region's size, and the label is centred against that size.
        Button button = new Button(new TextureRegionDrawable(region));
        // The outline is drawn 2 units down and right of the text.
        DualLabel label = new DualLabel(text, font, color, outlineColor, scale, 2);
        label.setAlignment(Align.center);
        // Added before it is positioned, so the position is in the button's coordinates.
        button.addActor(label);
        // The label's centre goes to the button's centre plus dx and dy. A 200 x 80 button with dy
        // = -4 puts it at (100, 36).
        label.setPosition(button.getWidth() / 2 + dx, button.getHeight() / 2 + dy, Align.center);
        return button;
    }
}
