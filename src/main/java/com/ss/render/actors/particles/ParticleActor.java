package com.ss.render.actors.particles;

import com.badlogic.gdx.f.a.e;
import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.utils.w;
import com.ss.render.layers.Assets;

import java.util.Iterator;

/**
 * This is renderer of the particle effects. Once played it will stick around until the end of effect and then be returned to its pool.
 * For continuous loops that never terminate the effect will have to be released manually.
 */
public class ParticleActor extends e implements com.badlogic.gdx.utils.e, w.a_2 {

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
  public ParticleActor(f template) {
    renderer=new ParticleRenderer(template);
    c(renderer);
  }
  
  @Override
  public void d() {
    renderer.d();
  }
  
  @Override
  public void a(float delta) {
    if(!paused) super.a(delta);
  }


  /**
   * Draws and updates the particle effect.
   */
  private class ParticleRenderer extends com.badlogic.gdx.f.a.b_2 implements com.badlogic.gdx.utils.e, w.a_2 {



    float delta;
    private f effect;

    ParticleRenderer(f template) {
      // Each renderer copies the template, so effects from one pool animate independently.
      effect=new f(template);
    }

    private f getParticles() {
      return effect;
    }

    private boolean isFinished() {
      return effect.b();
    }


    @Override
    public void a(float delta) {
      // The step is stored and applied when drawing, so the effect advances only once per draw.
      this.delta=delta;
    }




    @Override
    public void d() {
      // Releases the copied effect, then returns it to the asset store.
      effect.d();
      Assets.release(effect);
    }

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha) {


      // While the owning pool reports disposed, the emitters are flipped and the effect follows
      // this actor's position.
      if(ParticleActor.this.owner.isDisposed()) {
        setFlipped(true);
        effect.a(m(), n());
      }

      effect.a(batch,delta);
      // Cleared after use so a second draw in the same frame does not advance the effect again.
      delta=0;
    }

    @Override
    public void a() {
      effect.a();
    }

    /**
     * Sets the particle effect position.
     * @param x
     * @param y
     */
    public void setEffectPosition(float x,float y) {
      effect.a(x,y);
    }


  }

  /**
   * returns the particle effect to update
   * @return
   */
  public f getEffect() {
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
  public void a() {
    renderer.a();
  }

  /**
   * Sets the flip state of every emitter of the effect.
   * @param flipped
   */
  public void setFlipped(boolean flipped) {
    Iterator<g> iter= renderer.getParticles().c().iterator();

    while(iter.hasNext()) {
      g emitter=iter.next();
      emitter.a(flipped);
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
  public void g(float alpha) {
    renderer.g(alpha);
  }




}
