package com.ss.render.actors.particles;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.ss.render.layers.Assets;

import java.util.Iterator;

/**
 * This is renderer of the particle effects. Once played it will stick around until the end of effect and then be returned to its pool.
 * For continuous loops that never terminate the effect will have to be released manually.
 */
public class ParticleActor extends Group implements Disposable, Pool.Poolable {

  public static boolean enabled;

  private ParticleRenderer renderer;

  /**
   * If true the update method will not update the particle anymore so it will stop in its place.
   */
  boolean paused=false;

  /**
   * owner of this object
   */
  private ParticleEffectPool owner;

  /**
   * 
   * Creates the particle effect actor.
   */
  public ParticleActor(ParticleEffect template) {
    renderer=new ParticleRenderer(template);
    addActor(renderer);
  }
  
  @Override
  public void dispose() {
    renderer.dispose();
  }
  
  @Override
  public void act(float delta) {
    if(!paused) super.act(delta);
  }


  /**
   * Draws and updates the particle effect.
   */
  private class ParticleRenderer extends Actor implements Disposable, Pool.Poolable {



    float delta;
    private ParticleEffect effect;

    ParticleRenderer(ParticleEffect template) {
      // Each renderer copies the template, so effects from one pool animate independently.
      effect=new ParticleEffect(template);
    }

    private ParticleEffect getParticles() {
      return effect;
    }

    private boolean isFinished() {
      return effect.isComplete();
    }


    @Override
    public void act(float delta) {
      // The step is stored and applied when drawing, so the effect advances only once per draw.
      this.delta=delta;
    }




    @Override
    public void dispose() {
      // Releases the copied effect, then returns it to the asset store.
      effect.dispose();
      Assets.release(effect);
    }

    @Override
    public void draw(Batch batch, float alpha) {


      // While the owning pool reports disposed, the emitters are flipped and the effect follows
      // this actor's position.
      if(ParticleActor.this.owner.isDisposed()) {
        setFlipped(true);
        effect.setPosition(getX(), getY());
      }

      effect.draw(batch,delta);
      // Cleared after use so a second draw in the same frame does not advance the effect again.
      delta=0;
    }

    @Override
    public void reset() {
      effect.start();
    }

    /**
     * Sets the particle effect position.
     * @param x
     * @param y
     */
    public void setEffectPosition(float x,float y) {
      effect.setPosition(x,y);
    }


  }

  /**
   * returns the particle effect to update
   * @return
   */
  public ParticleEffect getEffect() {
    return renderer.getParticles();
  }

  /**
   * Returns true if the particle is complete;
   * @return
   */
  public boolean isComplete() {
    return renderer.isFinished();
  }

  /**
   * Starts the particle effect.
   */
  @Override
  public void reset() {
    renderer.reset();
  }

  /**
   * Sets the flip state of every emitter of the effect.
   * @param flipped
   */
  public void setFlipped(boolean flipped) {
    Iterator<ParticleEmitter> iter= renderer.getParticles().getEmitters().iterator();

    while(iter.hasNext()) {
      ParticleEmitter emitter=iter.next();
      emitter.setAttached(flipped);
    }
  }

  /**
   * Simple way to set the effect position.
   * @param x
   * @param y
   */
  public void setEffectPosition(float x,float y) {
    renderer.setEffectPosition(x, y);
  }

  public void setOwner(ParticleEffectPool owner) {
    this.owner=owner;
  }

  @Override
  public void setScale(float scale) {
    renderer.setScale(scale);
  }




}
