package com.ss.render.scene.actions;

import com.badlogic.gdx.f.a.a.o;
import com.badlogic.gdx.f.a.b.i;

public class MoveLerpAction  extends o {
  
  private float startX, startY;
  private float endX, endY;

  /**
   * Only the end point is given; the start is read from the target when the action begins.
   */
  public static MoveLerpAction create(float endX, float endY,float duration,com.badlogic.gdx.math.e initial) {
    MoveLerpAction action = com.badlogic.gdx.f.a.a.a_2.a(MoveLerpAction.class);
    action.setEnd(endX, endY);
    action.d(duration);
    action.a(initial);
    return action;
  }

  @Override
  protected void e() {
    // The start is captured at begin time, so the same action can run from wherever the actor is.
    startX=((i)b).H();
    startY=((i)b).I();
  }

  @Override
  protected void b(float percent) {
    ((i)b).g(startX+(endX-startX)*percent,startY+(endY-startY)*percent);
  }

  public void setEnd(float endX, float endY) {
    this.endX = endX;
    this.endY = endY;
  }

}
