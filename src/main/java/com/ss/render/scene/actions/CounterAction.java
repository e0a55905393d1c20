package com.ss.render.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ss.block.game.DualLabel;

/**
 * 
 * 
 * Animates the number counting up to the total. 
 * The target actor must be a DualLabel.
 * 
 */
public class CounterAction  extends TemporalAction {
  
  private long total, added,base;
  private float amplitude;
  private float baseScale;

  public static CounterAction create(float duration,long total, long added,float amplitude) {
    CounterAction action = Actions.action(CounterAction.class);
    action.setDuration(duration);
    action.total=total;
    action.added=added;
    action.amplitude=amplitude;
    return action;
  }

  @Override
  protected void begin() {
    //get original values
    if(getActor() instanceof Label) ((Label)getActor()).setText(base+"");
    ((DualLabel)getActor()).setText(base+"");
    baseScale=getActor().getScaleX();
    // base is assigned after it is shown, so the text set above uses the previous base.
    base=total-added;
  }

  @Override
  protected void update(float percent) {
    // Counts from total minus added up to total: with 100 and 40 the text runs from 60 to 100.
    long timePt=(long)(added*percent);
    long cnt=base+timePt;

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
