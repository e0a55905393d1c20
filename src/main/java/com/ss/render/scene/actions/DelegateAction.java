package com.ss.render.scene.actions;

/**
 * 
 * Executes the function provided.
 */
public class DelegateAction extends com.badlogic.gdx.f.a.a_2 {
  
  @FunctionalInterface
  public static interface ActFunction {
    boolean act(float delta, com.badlogic.gdx.f.a.b_2 target);
  }
  
  private ActFunction action;

  public static DelegateAction create(ActFunction function) {
    DelegateAction action = com.badlogic.gdx.f.a.a.a_2.a(DelegateAction.class);
    action.action=function;
    return action;
  }

  @Override
  public boolean a(float delta) {
    // Completion is whatever the function returns; this.a is passed as the target.
    return action.act(delta, this.a);
  }
  
}
