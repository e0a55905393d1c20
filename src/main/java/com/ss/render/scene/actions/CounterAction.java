package com.ss.render.scene.actions;

import com.badlogic.gdx.f.a.a.o;
import com.badlogic.gdx.f.a.b.i;
import com.ss.block.game.DualLabel;

/**
 * 
 * 
 * Animates the number counting into the start value. 
 * The target actor must be a DualLabel.
 * 
 */
public class CounterAction  extends o {
  
  private long startValue, endValue,delta;
  private float amplitude;
  private float baseX;

  public static CounterAction create(float duration,long startValue, long endValue,float amp) {
    CounterAction action = com.badlogic.gdx.f.a.a.a_2.a(CounterAction.class);
    action.d(duration);
    action.startValue=startValue;
    action.endValue=endValue;
    action.amplitude=amp;
    return action;
  }

  @Override
  protected void e() {
    //get original values
    if(c() instanceof i) ((i)c()).a((CharSequence)(delta+""));
    ((DualLabel)c()).setText(delta+"");
    baseX=c().x();
    // delta is assigned after it is shown, so the text set above uses the previous delta.
    delta=startValue-endValue;
  }

  @Override
  protected void b(float percent) {
    // Counts from startValue minus endValue up to startValue: with 100 and 40 the text runs from
    // 60 to 100.
    long timePt=(long)(endValue*percent);
    long cnt=delta+timePt;

    //triangle wave peaking at the midpoint
    float wave=percent<0.5f?percent:1f-percent;
    float offset=wave*amplitude;
    offset*=2;

    if(c() instanceof i) ((i)c()).a((CharSequence)(cnt+""));
    ((DualLabel)c()).setText(cnt+"");
    // Horizontal position is relative to the x captured at begin.
    c().g(baseX+offset);
  }

  

}
