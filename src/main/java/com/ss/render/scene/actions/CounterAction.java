package com.ss.render.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ss.block.game.DualLabel;

/**
 * 
 * 
 * Animates the number counting into the start value. 
 * The target actor must be a DualLabel.
 * 
 */
public class CounterAction  extends TemporalAction {
  
  private long startValue, endValue,delta;
  private float amplitude;
  private float baseScale;

  public static CounterAction create(float duration,long startValue, long endValue,float amplitude) {
    CounterAction action = Actions.action(CounterAction.class);
    action.setDuration(duration);
    action.startValue=startValue;
    action.endValue=endValue;
    action.amplitude=amplitude;
    return action;
  }

  @Override
  protected void begin() {
    //get original values
    if(getActor() instanceof Label) ((Label)getActor()).setText(delta+"");
    ((DualLabel)getActor()).setText(delta+"");
    baseScale=getActor().getScaleX();
    // delta is assigned after it is shown, so the text set above uses the previous delta.
    delta=startValue-endValue;
  }

  @Override
  protected void update(float percent) {
    // Counts from startValue minus endValue up to startValue: with 100 and 40 the text runs from
    // 60 to 100.
    long timePt=(long)(endValue*percent);
    long cnt=delta+timePt;

    //triangle wave peaking at the midpoint
    float wave=percent<0.5f?percent:1f-percent;
    float offset=wave*amplitude;
    offset*=2;

    if(getActor() instanceof Label) ((Label)getActor()).setText(cnt+"");
    ((DualLabel)getActor()).setText(cnt+"");
    // The scale is relative to the one captured at begin.
    getActor().setScale(baseScale+offset);
  }

  

}
