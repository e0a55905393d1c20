/*
 * Provides a pooled, linear move action whose completion can be polled, used to glide a dragged
 * piece toward the finger.
 */
package com.ss.block.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

// move action that remembers whether it has reached its target
public class SnapBackAction extends MoveToAction {
    /**
     * finished is reset because Actions.action may return a pooled instance left finished by an
     * earlier use.
     */
    public static SnapBackAction create(float x, float y, float duration) {
        SnapBackAction action = Actions.action(SnapBackAction.class);
        action.setPosition(x, y);
        action.setDuration(duration);
        action.setInterpolation(null);
        action.finished = false;
        return action;
    }

    private boolean finished = false;

    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean act(float delta) {
        finished = super.act(delta);
        return finished;
    }
}
