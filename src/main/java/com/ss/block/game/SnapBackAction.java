package com.ss.block.game;

// move action that remembers whether it has reached its target
public class SnapBackAction extends com.badlogic.gdx.f.a.a.f {
    /**
     * Obtained from the action pool, so finished is reset here in case the instance was used
     * before.
     */
    public static SnapBackAction create(float x, float y, float duration) {
        SnapBackAction action = com.badlogic.gdx.f.a.a.a_2.a(SnapBackAction.class);
        action.a(x, y);
        action.d(duration);
        action.a((com.badlogic.gdx.math.e) null);
        action.finished = false;
        return action;
    }

    private boolean finished = false;

    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean a(float delta) {
        // Mirrors the parent's completion result each frame. BlockView polls it to switch to
        // direct positioning.
        finished = super.a(delta);
        return finished;
    }
}
