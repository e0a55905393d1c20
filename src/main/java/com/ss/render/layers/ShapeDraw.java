/*
 * Draws rectangle outlines or fills by ending the caller's batch, drawing with one shared
 * ShapeRenderer under the batch's matrices with alpha blending, and then restarting the batch.
 * Callers must pass a batch that has begun, since it is ended first.
 */
package com.ss.render.layers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Shape rendering helper, uses the LibGDX ShapeRenderer class and GL state handling for blending
 */

public class ShapeDraw
{

    private static ShapeRenderer renderer = new ShapeRenderer(1000);

    private static void beginShape(Batch batch, ShapeRenderer.ShapeType shapeType, Color color)
    {
        // Ending the batch flushes its pending sprites, so the shape is drawn on top of them.
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,
                GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Copying the matrices keeps shapes in the same coordinate space as the sprites.
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.setColor(color);
        renderer.begin(shapeType);
    }

    private static void endShape(Batch batch) {
        renderer.end();
        batch.begin();
    }

    public static void drawRect(Batch batch, Color color, float x, float y, float width, float height, boolean fill) {
        beginShape(batch, fill ? ShapeRenderer.ShapeType.Filled : ShapeRenderer.ShapeType.Line , color);
        renderer.rect(x, y, width, height);
        endShape(batch);
    }

    public static ShapeRenderer getRenderer() {
        return renderer;
    }
}
