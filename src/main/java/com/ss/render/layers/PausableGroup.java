package com.ss.render.layers;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Group that skips updating its actors in its act() method while paused.
 *
 */
public class PausableGroup extends Group
{

    private boolean paused;

    @Override
    public void act(float delta)
    {
        // While paused, child actions and act() calls stop, but drawing goes on.
        if (!paused)
        {
            super.act(delta);
        }
    }

}
