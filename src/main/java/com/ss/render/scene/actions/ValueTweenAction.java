/*
 * Moves a BlockActor's value in a straight line from the start value to the end value over the
 * action's duration. When the action's actor is not a BlockActor, it does nothing.
 */
package com.ss.render.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ss.render.actors.BlockActor;

/**
 * 
 * tweens the block actor value.
 */
public class ValueTweenAction  extends TemporalAction {
  
  private float startValue, endValue;
  private BlockActor target;
  private float delta;

  public static ValueTweenAction create(float duration,float startValue, float endValue) {
    ValueTweenAction action = Actions.action(ValueTweenAction.class);
    action.setDuration(duration);
    action.startValue=startValue;
    action.endValue=endValue;
    return action;
  }

  @Override
  protected void begin() {
    // Cleared on each begin, so a pooled action reused on a non-BlockActor does not write to an
    // earlier target.
    target=null;
    
    if(getActor() instanceof BlockActor) {
      target=(BlockActor)getActor();
      delta=endValue-startValue;
    }
  }

  @Override
  protected void update(float percent) {

    if(target!=null) {
      // For example, a start of 2, an end of 10 and a percent of 0.25 give 2 + 0.25 × 8 = 4.
      target.setValue(startValue+(percent*delta));
    }
  }
}
