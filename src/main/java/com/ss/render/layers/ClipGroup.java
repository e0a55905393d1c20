package com.ss.render.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Clipping group, clips its child actors to a rectangle
 */
public class ClipGroup extends Group
{

	// controls whether clipping is enabled
	boolean clipEnabled;

	// clipping rectangle size
	float clipWidth;
	float clipHeight;

	// clipping rectangle position
	float clipX;
	float clipY;

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// don't draw if clip area is <1 pixel width or height
		if (clipEnabled && (clipWidth < 1f || clipHeight < 1f)) return;

		// flush the pending draws before the clip area is applied
		batch.end();

		// Restarts the batch so the children draw in a fresh run under the clip area, not merged
		// with draws queued before it.
		batch.begin();

		// true if the clip area has been applied
		boolean applyState = isClipEnabled()
				&& clipBegin(clipX + getX(), clipY + getY(), clipWidth, clipHeight);


		// Draws the child actors
		super.draw(batch, parentAlpha);

		// clipBegin returns false when the clip area is empty on screen; clipEnd must then be
		// skipped, since no clip was pushed.
		if (applyState)
		{
			// Ends the batch so the children's queued draws flush while the clip area is still in
			// place.
			batch.end();
			// this removes the clip area again
			clipEnd();

			// this resumes the batch
			batch.begin();
		}

	}

	public boolean isClipEnabled()
	{
		return clipEnabled;
	}

	/**
	 * x and y are relative to the group, as draw adds getX() and getY(). Setting a clip always
	 * enables clipping.
	 */
	public void setClip(float x, float y, float width, float height)
	{
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = width;
		this.clipHeight = height;
		this.clipEnabled = true;
	}

}
