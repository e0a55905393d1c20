package com.ss.render.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MoveLerpAction  extends TemporalAction {
  
  private float startX, startY;
  private float endX, endY;

  /**
   * Only the end point is given; the start is read from the target when the action begins.
   */
  public static MoveLerpAction create(float endX, float endY,float duration,Interpolation initial) {
    MoveLerpAction action = Actions.action(MoveLerpAction.class);
    action.setEnd(endX, endY);
    action.setDuration(duration);
    action.setInterpolation(initial);
    return action;
  }

  @Override
  protected void begin() {
    // The start is captured at begin time, so the same action can run from wherever the actor is.
    startX=((Label)target).getFontScaleX();
    startY=((Label)target).getFontScaleY();
  }

  @Override
  protected void update(float percent) {
    ((Label)target).setFontScale(startX+(endX-startX)*percent,startY+(endY-startY)*percent);
  }

  public void setEnd(float endX, float endY) {
    this.endX = endX;
    this.endY = endY;
  }

}
