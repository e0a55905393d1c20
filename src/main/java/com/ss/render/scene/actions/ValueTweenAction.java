package com.ss.render.scene.actions;

import com.badlogic.gdx.f.a.a.o;
import com.ss.render.actors.BlockActor;

/**
 * 
 * tweens the block actor value.
 */
public class ValueTweenAction  extends o {
  
  private float startValue, endValue;
  private BlockActor target;
  private float delta;

  public static ValueTweenAction create(float duration,float startValue, float endValue) {
    ValueTweenAction action = com.badlogic.gdx.f.a.a.a_2.a(ValueTweenAction.class);
    action.d(duration);
    action.startValue=startValue;
    action.endValue=endValue;
    return action;
  }

  @Override
  protected void e() {
    // Cleared on every begin so a reused action never updates a stale actor.
    target=null;
    
    // A target that is not a BlockActor leaves the action running without any effect.
    if(c() instanceof BlockActor) {
      target=(BlockActor)c();
      delta=endValue-startValue;
    }
  }

  @Override
  protected void b(float percent) {

    if(target!=null) {
      target.setValue(startValue+(percent*delta));
    }
  }
}
