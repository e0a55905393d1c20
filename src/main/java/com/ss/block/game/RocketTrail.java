package com.ss.block.game;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.ss.render.actors.particles.ParticleEffectPool;
import com.ss.render.layers.TextureFactory;

/**
 * A rocket of the rocket volley, nose up before it is turned, with its smoke trail behind.
 */
public class RocketTrail extends Group {

    private final Image rocket;

    public RocketTrail() {
        rocket = TextureFactory.createImage(GameScreen.getGameAtlas(), "rocket");
        addActor(rocket);
        // The rocket is centred on the group's origin, so the group's position is the rocket's
        // centre.
        rocket.setPosition(0, 0, Align.center);
    }

    /**
     * Starts the smoke trail at the rocket's tail.
     */
    public void start() {
        // Half the rocket's height from its centre is its tail. The effect is a child of this
        // group and moves with it.
        ParticleEffectPool.findByName("rockettrail.p").spawn(this, 0, rocket.getHeight() / 2);
    }
}
