package com.ss.block.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A label drawn in its colour over a second colour moved down and right by the offset. The actor's
 * scale is drawn as a font scale, on top of the one given.
 */
public class DualLabel extends Label {

    /**
     * Its colour is drawn under the text. Only its alpha follows the label's.
     */
    private final Color shadowColor;
    /**
     * Reused on every draw, so a frame allocates no colour.
     */
    private final Color tint = new Color();
    private final float fontScale;
    private final float offset;

    public DualLabel(CharSequence text, BitmapFont font, Color color, Color shadowColor, float fontScale, float offset) {
        super(text, new LabelStyle(font, color));
        this.shadowColor = shadowColor;
        this.fontScale = fontScale;
        this.offset = offset;
        setFontScale(fontScale);
        // Sized at the starting font scale. Later changes to the actor's scale don't resize it.
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Resets the font scale only when the actor's scale has moved. A scale of 1.15 with a font
        // scale of 1 draws at 1.15.
        if (getFontScaleX() != fontScale * getScaleX() || getFontScaleY() != fontScale * getScaleY()) {
            setFontScale(fontScale * getScaleX(), fontScale * getScaleY());
        }
        // Lays out the cache for the current text and scale before the shadow is drawn from it.
        validate();
        BitmapFontCache cache = getBitmapFontCache();
        // The label's alpha times the parent's alpha, so fading the label fades the shadow with
        // it.
        cache.tint(tint.set(shadowColor).mul(1, 1, 1, getColor().a * parentAlpha));
        cache.setPosition(getX() + offset, getY() + offset);
        cache.draw(batch);
        // Drawn after the shadow, so the text lies on top.
        super.draw(batch, parentAlpha);
    }
}
