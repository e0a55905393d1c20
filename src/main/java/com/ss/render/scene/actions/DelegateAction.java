package com.ss.render.scene.actions;

/**
 * 
 * Executes the function provided.
 */
public class DelegateAction extends com.badlogic.gdx.scenes.scene2d.Action {
  
  @FunctionalInterface
  public static interface ActFunction {
    boolean act(float delta, com.badlogic.gdx.scenes.scene2d.Actor target);
  }
  
  private ActFunction action;

  public static DelegateAction create(ActFunction function) {
    DelegateAction action = com.badlogic.gdx.scenes.scene2d.actions.Actions.action(DelegateAction.class);
    action.action=function;
    return action;
  }

  @Override
  public boolean act(float delta) {
    // Completion is whatever the function returns; this.actor is passed as the target.
    return action.act(delta, this.actor);
  }
  
}
