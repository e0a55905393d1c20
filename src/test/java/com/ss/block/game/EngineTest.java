/*
 * Tests the engine parts that the game's effects rest on, mostly on the render thread of the
 * running game: the layer shake, the rocket's arc move, the counting score label, the particle
 * pools and LayerManager's per-frame effects. play only sleeps, so any check after it depends on
 * real frames the game has run.
 */
package com.ss.block.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ss.render.actors.particles.ParticleActor;
import com.ss.render.actors.particles.ParticleEffectPool;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.StageLayer;
import com.ss.render.scene.actions.ArcMoveAction;
import com.ss.render.scene.actions.CounterAction;
import com.ss.render.scene.actions.ShakeAction;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The engine's actions and particle pools that the game's effects rest on. */
class EngineTest extends GameTest {

    /**
     * Steps the actor in 0.05 s ticks until its actions end, capped at 100 ticks (5 s), so an
     * action that never finishes cannot hang the test.
     */
    private static void actUntilDone(Actor actor) {
        for (int i = 0; i < 100 && actor.hasActions(); i++) actor.act(0.05f);
    }

    @Test
    void shakeLeavesTheLayersWhereTheyWere() throws Exception {
        run(() -> {
            Group layer = StageLayer.ui.getGroup();
            float x = layer.getX(), y = layer.getY();
            ShakeAction shake = ShakeAction.create(0.3f, 25, StageLayer.ui);
            assertFalse(shake.act(0.05f));
            assertNotEquals(x + "," + y, layer.getX() + "," + layer.getY(), "it moves the layer");
            // Acting until act returns true must bring the layer back to exactly where it started.
            while (!shake.act(0.05f)) {
            }
            assertEquals(x, layer.getX());
            assertEquals(y, layer.getY());
        });
    }

    @Test
    void rocketArcEndsOnItsTarget() {
        Actor rocket = new Actor();
        rocket.setPosition(-200, 600);
        rocket.addAction(ArcMoveAction.create(100, 50, 180, -750, 0.7f, Interpolation.linear));
        // Halfway through the 0.7 s arc the rocket must have left its start.
        rocket.act(0.35f);
        assertNotEquals(-200, rocket.getX(), 1f);
        actUntilDone(rocket);
        // The sine and cosine come from MathUtils' table, good to about a unit at this radius.
        assertEquals(100, rocket.getX(), 1.5f);
        assertEquals(50, rocket.getY(), 1.5f);
    }

    @Test
    void scoreCountsUpFromTheOldScoreAndPulses() throws Exception {
        run(() -> {
            DualLabel label = new DualLabel("100", GameScreen.titleFont, Color.WHITE, Color.GRAY, 1, 3);
            label.addAction(CounterAction.create(0.3f, 150, 50, 0.15f));
            // Halfway through 0.3 s the text reads 125, a linear count from 100 to 150, and the
            // scale stands at 1.15; at the end it is back to 1.
            label.act(0.15f);
            assertEquals("125", label.getText().toString());
            assertEquals(1.15f, label.getScaleX(), 0.01f);
            actUntilDone(label);
            assertEquals("150", label.getText().toString());
            assertEquals(1f, label.getScaleX(), 0.01f);
        });
    }

    @Test
    void finishedEffectsGoBackToTheirPoolUnlessPaused() throws Exception {
        ParticleEffectPool pool = ParticleEffectPool.findByName("redbreak.p");
        Group group = new Group();
        ParticleActor effect = gdx(() -> {
            LayerManager.addActor(StageLayer.top, group);
            // Pausing first keeps the finished effect on its group, so the test can see it
            // complete before it is released.
            LayerManager.pause();
            return pool.spawn(group, 10, 20);
        });
        // The free count before release, so the return to the pool shows up as exactly one more.
        int free = gdx(pool::getFree);
        assertSame(group, effect.getParent());
        play(1f);
        assertTrue(effect.isComplete());
        assertSame(group, effect.getParent(), "not while paused");
        run(LayerManager::resume);
        play(0.2f);
        assertNull(effect.getParent());
        assertEquals(free + 1, gdx(pool::getFree));
        // A continuous effect never completes, so it stays on its group until the group is
        // removed.
        ParticleActor loop = gdx(() -> ParticleEffectPool.findByName("hammerarea.p").spawn(group, 0, 0));
        play(1f);
        assertSame(group, loop.getParent(), "a continuous effect stays until it is removed");
        run(group::remove);
    }

    @Test
    void disposingAPoolTakesEveryActiveEffectOffTheStage() throws Exception {
        Group group = new Group();
        int left = gdx(() -> {
            // newyear1.p is registered but never played, so this pool may replace it.
            ParticleEffectPool pool = new ParticleEffectPool("newyear1.p", "particleAtlas1.atlas", 3, 3);
            for (int i = 0; i < 3; i++) pool.spawn(group, 0, 0);
            // dispose must take all three spawned effects off the group, leaving it with no
            // children.
            pool.dispose();
            return group.getChildren().size;
        });
        assertEquals(0, left);
    }

    @Test
    void everyEffectRunsEachFrameWhileOthersFinish() throws Exception {
        int[] updates = new int[40];
        run(() -> {
            for (int i = 0; i < updates.length; i++) {
                int id = i;
                // Each callback counts its calls and returns true for even ids, which ends those
                // after one frame while the odd ones keep running.
                LayerManager.setEffect("effect" + i, delta -> ++updates[id] > 0 && id % 2 == 0);
            }
        });
        play(0.3f);
        run(() -> {
            // Setting null takes each effect off, so the counts stop before they are compared.
            for (int i = 0; i < updates.length; i++) LayerManager.setEffect("effect" + i, null);
        });
        assertTrue(updates[1] > 1);
        // Every odd effect matching effect1's count shows that none skipped a frame while the even
        // ones were removed around it.
        for (int i = 0; i < updates.length; i++)
            assertEquals(i % 2 == 0 ? 1 : updates[1], updates[i], "effect" + i);
    }
}
