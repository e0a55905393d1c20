package com.ss.transition;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Base renderer for transitions between screens. Renders a single frame of an animation between the "from" and "to"
 * screen textures.
 */
public abstract class ScreenTransition
{
    // length of the transition
    public float duration;

    /**
     * Renders a transition frame between the "from" and "to" textures.
     * @param batch the batch to render with
     * @param current the current screen texture
     * @param next the next screen texture
     * @param alpha 0 to 1 progress value of the transition
     */
    public abstract void render(Batch batch, Texture current, Texture next, float alpha);
}
