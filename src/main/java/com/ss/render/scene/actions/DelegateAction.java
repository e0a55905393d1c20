package com.ss.render.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * 
 * Executes the function provided.
 */
public class DelegateAction extends Action {
  
  @FunctionalInterface
  public static interface ActFunction {
    boolean act(float delta, Actor target);
  }
  
  private ActFunction action;

  public static DelegateAction create(ActFunction function) {
    DelegateAction action = Actions.action(DelegateAction.class);
    action.action=function;
    return action;
  }

  @Override
  public boolean act(float delta) {
    // Completion is whatever the function returns; this.actor is passed as the target.
    return action.act(delta, this.actor);
  }
  
}
