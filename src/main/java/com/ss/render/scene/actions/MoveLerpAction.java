package com.ss.render.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MoveLerpAction  extends TemporalAction {
  
  private float startScaleX, startScaleY;
  private float endScaleX, endScaleY;

  /**
   * Only the end font scale is given; the start is read from the target label when the action
   * begins.
   */
  public static MoveLerpAction create(float endScaleX, float endScaleY,float duration,Interpolation interpolation) {
    MoveLerpAction action = Actions.action(MoveLerpAction.class);
    action.setEnd(endScaleX, endScaleY);
    action.setDuration(duration);
    action.setInterpolation(interpolation);
    return action;
  }

  @Override
  protected void begin() {
    // The start is captured at begin time, so the same action can run from whatever font scale
    // the label has.
    startScaleX=((Label)target).getFontScaleX();
    startScaleY=((Label)target).getFontScaleY();
  }

  @Override
  protected void update(float percent) {
    ((Label)target).setFontScale(startScaleX+(endScaleX-startScaleX)*percent,startScaleY+(endScaleY-startScaleY)*percent);
  }

  public void setEnd(float endScaleX, float endScaleY) {
    this.endScaleX = endScaleX;
    this.endScaleY = endScaleY;
  }

}
