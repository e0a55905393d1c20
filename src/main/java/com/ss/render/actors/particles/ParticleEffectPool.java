package com.ss.render.actors.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.ss.render.layers.AssetPaths;
import com.ss.render.layers.Assets;
import com.ss.render.layers.LayerManager;
import com.ss.render.layers.StageLayer;

import java.util.Iterator;

/**
 * Pool of particle actors sharing one effect template.
 */
public class ParticleEffectPool extends Pool implements Disposable {

  private static ObjectMap<String, ParticleEffectPool> registry=new ObjectMap<String, ParticleEffectPool>();

  int maxActive;

  private ParticleEffect template;

  static {
    // The shared updater is registered once when the class loads, covering every pool in the
    // registry.
    registerUpdater();
  }

  public ParticleEffectPool(String ID,String atlasName,int startCount,int maxCount) {
    super(startCount,maxCount);
    if(!Assets.exists(AssetPaths.particlePath(ID))) {
      Assets.log(Assets.describe(ID,atlasName)+"---------ParticleEffect.class");
      // A missing effect file is logged and its asset loaded before the template is read.
      Assets.flush();
      Assets.prepare(Assets.load(ID));
    }

    initialize(ID,maxCount);
  }

  public static ParticleEffectPool findByName(String particleID) {
    return registry.get(particleID);
  }


  /**
   * setup particle
   * @param ID
   * @param maxCount
   */
  private void initialize(String ID,int maxCount) {
    this.templateName=ID;
    this.template=Assets.load(ID);
    // Registering by ID means a later pool with the same ID replaces this one in lookups.
    registry.put(ID, this);

    this.maxActive=maxCount;

    // Pre-creates maxCount actors so spawning does not allocate during play.
    for (int i = 0; i < maxActive; i++) {
      release(newActor());
    }

  }


  /**
   * Used to register the particle update mechanism in the rendering pipe.
   */
  private static void registerUpdater() {
    LayerManager.setEffect("particleSystemUpdate", new LayerManager.Expirable() {

      @Override
      public boolean update(float delta) {

        Iterator<ParticleEffectPool> iter=registry.values().iterator();
        while(iter.hasNext()) {
          iter.next().updateActive();
        }
        // Never expires, so the updater runs every frame for the life of the program.
        return false;
      }
    });
  }

  private void updateActive() {

    for (ParticleActor effect : activeParticles) {
      if (effect.isComplete()) {
        // While stopping, finished effects restart instead of returning to the pool.
        if(stopping) {
          effect.reset();
        }else {
          release(effect);
        }
      }
    }
  }

  /**
   * Group of the UI stage layer.
   */
  private Group uiGroup = StageLayer.ui.getGroup();

  private Array<ParticleActor> activeParticles = new Array<ParticleActor>();
  private boolean stopping=false;
  private String templateName;
  private boolean looping=true;

  /**
   * Reported through isDisposed(); while it is set the renderers flip their effect and move it to their position.
   */
  private boolean disposed=false;

  /**
   *
   * @param parentGroup Particle actors will be added into this group or a group if you want a group alpha.
   * @param x
   * @param y
   * @return
   */
  public ParticleActor spawn(Group parentGroup,float x,float y) {
    ParticleActor particle = obtainActor();
    // The actor is named after the template so it can be found in the scene tree.
    particle.setName(this.templateName);
    particle.setOwner(this);

    parentGroup.addActor(particle);
    // Tracked as active so the updater can return it once its effect completes.
    activeParticles.add(particle);
    particle.setPosition(x,y);
    particle.reset();
    return particle;
  }


  @Override
  public void dispose() {
    // Removed from the registry first so the updater no longer visits this pool.
    registry.remove(templateName);

    // A copy is walked, since release removes each actor from activeParticles.
    for (ParticleActor p : new Array<ParticleActor>(activeParticles)) {
      p.remove();
      release(p);
      p.dispose();
    }

    activeParticles.clear();
    template.dispose();
    template=null;
    disposed=true;
  }

  /**
   * Resets a particle object and returns it to the pool.
   */
  public void release(ParticleActor particle) {
    if(particle!=null) {
      // Resets name, actions, scale, rotation, position and visibility so a reused actor starts
      // clean.
      particle.setName(null);
      particle.remove();
      particle.setScale(1, 1);
      particle.setRotation(0);
      particle.setPosition(0,0);
      particle.setEffectPosition(0,0);
      particle.setTransform(true);
      particle.clearActions();
      particle.clearListeners();
      // Removed by identity from the active list before it is pooled.
      activeParticles.removeValue(particle,true);
      // Owner is cleared, so the draw code must not run on a pooled actor.
      particle.setOwner(null);
      super.free(particle);
    }
  }

  /**
   * Must return Object as this is inherited method.
   * @return
   */
  @Override
  protected Object newObject(){
    return  newActor();
  }

  @Override
  public Object obtain(){
    return obtainActor();
  }

  public boolean isDisposed() {
    return disposed;
  }

  protected ParticleActor newActor() {
   return new ParticleActor(template);
  }

  public ParticleActor obtainActor() {
    int free=getFree();
    if(free==0) System.err.println(this.peak+" : Particle obtain  _______  "+templateName+" : "+getFree());
    // maxActive shrinks to the free count and never grows again here.
    this.maxActive=Math.min(free,this.maxActive);
    return (ParticleActor)super.obtain();
  }
}
