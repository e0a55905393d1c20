/*
 * Switches between BaseScreen instances and passes the application lifecycle on to the current
 * one. setScreenWithTransition either swaps screens at once or, with a transition, captures the
 * old screen into fromBuffer, shows the new one and resets the timer. Each render then draws the
 * new screen into toBuffer and lets the transition blend both textures by progress until the
 * duration has passed, after which screens render directly.
 */
package com.ss.render.layers;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.ss.transition.ScreenTransition;

public abstract class ScreenController implements ApplicationListener
{
    private BaseScreen currentScreen;
    private ScreenTransition transition;
    private float transitionTime;
    private boolean transitionDone;

    private SpriteBatch batch;
    private FrameBuffer fromBuffer, toBuffer;

    private static boolean transitionsEnabled = true;

    @Override
    public void dispose() {
        if (currentScreen != null) {
            currentScreen.hide();
        }
        // The batch and both buffers are created together, so a non-null batch means the buffers
        // exist too.
        if (batch != null) {
            fromBuffer.dispose();
            currentScreen = null;
            toBuffer.dispose();
            batch.dispose();
            batch = null;
        }
    }

    @Override
    public void pause() {
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    @Override
    public void render() {
        // Direct path when no transition runs; a screen must be set before the first render, since
        // currentScreen is not checked for null here.
        if (transitionDone || !transitionsEnabled || transition == null) {
            currentScreen.render(0);
            return;
        }

        // Caps the step at the fixed step, so if that were 0.02 and a frame took 0.3 s, the
        // transition would advance only 0.02 s.
        float delta = Math.min(LayerManager.getDelta(), LayerManager.getFixedStep());
        float duration = transition.duration;
        transitionTime = Math.min(transitionTime + delta, duration);

        if (transitionTime >= duration) {
            // The frame that reaches the duration draws nothing; direct rendering starts on the
            // next call.
            transition = null;
            transitionDone = true;
			LayerManager.resize(480, 848);
        } else {
            toBuffer.begin();
            currentScreen.render(delta);
            toBuffer.end();

            // For example, 0.25 s into a 0.5 s transition gives 0.5.
            float progress = transitionTime / duration;

			LayerManager.resize(480, 848);
            transition.render(
                    batch,
                    fromBuffer.getColorBufferTexture(),
                    toBuffer.getColorBufferTexture(),
                    progress);
        }
    }

    @Override
    public void resize(int width, int height) {
        LayerManager.resize(width, height);
        if (currentScreen != null) {
            currentScreen.onResize(width, height);
        }
    }

    @Override
    public void resume() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    public void setScreen(BaseScreen screen) {
        setScreenWithTransition(screen, null);
    }

    public void setScreenWithTransition(BaseScreen screen, ScreenTransition newTransition) {
        System.gc();
        screen.setController(this);
        if (transitionsEnabled && newTransition != null) {
            int width = Gdx.graphics.getWidth();
            int height = Gdx.graphics.getHeight();

            transitionDone = false;

            // Made once, on the first transition, at the window size at that moment, and reused
            // for all later ones.
            if (batch == null) {
                batch = new SpriteBatch(2);
                fromBuffer = new FrameBuffer(
                        Pixmap.Format.RGB565,
                        width, height, false);
                toBuffer = new FrameBuffer(
                        Pixmap.Format.RGB565,
                        width, height, false);
            }

            if (currentScreen != null) {
                // The capture must come before hide, which clears the LayerManager's actors.
                fromBuffer.begin();
                currentScreen.render(0);
                fromBuffer.end();
                currentScreen.hide();
				LayerManager.resize(480, 848);
            }

            currentScreen = screen;
            currentScreen.show();
            currentScreen.onResize(width, height);

            transition = newTransition;
            transitionTime = 0f;
        } else {
            if (currentScreen != null) {
                currentScreen.hide();
            }
            currentScreen = screen;
            currentScreen.show();
            transitionDone = true;
        }
    }
}
