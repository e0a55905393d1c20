package com.ss.render.scene.actions;

import com.ss.render.layers.StageLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * 
 * Screen shake effect.
 * 
 */
public class ShakeAction extends Action {
  
  /**
   *  how far to shake, higher number is more shaking
   */
  int range=25;
  
  
  int offsetX,offsetY;
  
  float duration;
  
  Group [] actors;
  float elapsed;

  /**
   * Shakes the StageLayer actors for the given time.
   * @param duration
   * @param range
   * @param layers
   * @return
   */
  public static ShakeAction create(float duration,int range,StageLayer... layers) {
    ShakeAction action = Actions.action(ShakeAction.class);
    action.duration=duration;
    action.actors=new Group[layers.length];
    action.range=range;
    for(int i=0;i<layers.length;i++) {
      action.actors[i] = layers[i].getGroup();
    }
    action.elapsed=0;
    return action;
  }
  
  
  @Override
  public boolean act(float delta) {
    
    // Offsets are reset on the first frame so a reused action starts from the rest position.
    if (elapsed == 0) {
      resetOffset();
    }

    // Undoes the last random offset so the layers end where they began.
    if (elapsed >= duration) {
      moveActors(-offsetX, -offsetY);
      return true;
    }

    int x = MathUtils.random(-range, range);
    int y = MathUtils.random(-range, range);

    // Moves by the difference from the previous offset, so the total displacement is always the
    // current x and y.
    moveActors(x - offsetX, y - offsetY);

    offsetX = x;
    offsetY = y;

    // Time is added after the move, so at least one shake step runs even with zero duration.
    elapsed += delta;

    return false;
  }

  /**
   * resets the offset
   */
  public void resetOffset() {
    offsetY = 0;
    offsetX = 0;
  }

  /**
   * move all of the actors
   * @param xAmount
   * @param yAmount
   */
  public void moveActors(int xAmount, int yAmount) {
    for (Group actor : actors) {
      actor.moveBy(xAmount, yAmount);
    }
  }

  
}
