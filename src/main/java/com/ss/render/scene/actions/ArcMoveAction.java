package com.ss.render.scene.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Moves an actor based on a percent of an arc of a circle.
 */
public class ArcMoveAction  extends TemporalAction {
  
  private float startX, startY;
  private float endX, endY;
  private float centerX, centerY;
  private float actorX, actorY;
  private float radius;
  private float startAngle;
  private float endAngle;
  private float sweep;
  
  /**
   * The arguments are stored crosswise: the start parameters become the end point and the end
   * parameters become the start point.
   */
  public static ArcMoveAction create(float startX, float startY, float endX, float endY,float duration,Interpolation initialInterpolation) {
    ArcMoveAction action = Actions.action(ArcMoveAction.class);
    action.setEnd(startX, startY);
    action.setStart(endX, endY);
    action.setDuration(duration);
    action.setInterpolation(initialInterpolation);
    return action;
  }


  @Override
  protected void begin() {
    actorX=actor.getX();
    actorY=actor.getY();
    
    // Order matters: the radius needs the center, and the angles need both.
    computeCenter();
    computeRadius();
    updateAngles();
  }

  /**
   * this figures out from which direction to move in the 
   * arc provided
   */
  public void updateAngles() {
    // Angles are in degrees from the center, measured so that a point above the center maps to 360
    // minus its acos angle, matching the minus sign used for y in update.
    startAngle = (float) ((Math.acos((this.actorX - this.centerX) / this.radius) * 180.0 / Math.PI));
    if ((this.actorY ) > this.centerY) {
        startAngle = 360 - this.startAngle;
    }

    this.endAngle = (float) ((Math.acos((this.endX - this.centerX) / this.radius) * 180.0 / Math.PI));
    if ((this.endY) > this.centerY) {
        endAngle = 360 - this.endAngle;
    }

      // The stored start point is used only to choose the direction of travel, so the arc passes
      // through it on the way to the end point.
      float endArc = (float) ((Math.acos((this.startX - this.centerX) / this.radius) * 180.0 / Math.PI));
      if ((this.startY) > this.centerY) {
          endArc = 360 - endArc;
      }
    // Sweep is signed; its magnitude is under 360 and its sign picks the way round that contains
    // the stored start point.
    if (this.endAngle >= this.startAngle) {
        if ((endArc >= this.startAngle) && (endArc <= this.endAngle)) {
            this.sweep = endAngle - this.startAngle;
        } else {
            this.sweep = -(360 - this.endAngle + this.startAngle);
        }
    } else {
        if ((endArc >= this.endAngle) && (endArc <= this.startAngle)) {
            this.sweep = endAngle - this.startAngle;
        } else {
            this.sweep = 360 - this.startAngle + this.endAngle;
        }
    }
  }

  /**
   * set the circle center
   */
  public void computeCenter() {
    // Solves for the point equidistant from the actor, start and end points; three collinear
    // points make a divisor zero.
    float k1 = this.startX - this.actorX;
    float k2 = this.endX - this.startX;
    float k3 = this.startX + this.actorX;
    float k4 = this.endX + this.startX;

    float k5 = this.startY - this.actorY;
    float k6 = this.endY - this.startY;
    float k7 = this.startY + this.actorY;
    float k8 = this.endY + this.startY;

    float numerator = (k4 * k2 + k8 * k6) * k5;
    float chordSum = k7 * k5 + k3 * k1;

    this.centerX = (numerator - chordSum * k6) / ((k2 * k5 - k6 * k1) * 2);
    // Divides by k5, so an actor at the same height as the start point gives a non-finite center.
    this.centerY = chordSum / (k5 * 2) + -k1 * this.centerX / k5;


  }

  /**
   * find the radius of the arc
   */
  public void computeRadius() {
    radius = (float) Math.sqrt((centerX - this.actorX) * (centerX - this.actorX) + (centerY - this.actorY) * (centerY - this.actorY));
  }

  /**
   * sets the starting point of the arc.
   * @param startX
   * @param startY
   */
  public void setStart(float startX, float startY) {
    this.startX = startX;
    this.startY = startY;
  }

  /**
   * sets the end point of the arc.
   * @param endX
   * @param endY
   */
  public void setEnd(float endX, float endY) {
    this.endX = endX;
    this.endY = endY;
  }


  @Override
  protected void update(float percent) {
    // percent 0 gives startAngle and percent 1 gives startAngle plus sweep, the end angle.
    float circPosX = MathUtils.cosDeg(this.startAngle + (this.sweep) * percent);
    float circPosY = MathUtils.sinDeg(this.startAngle + (this.sweep) * percent);

    float posX = this.centerX + this.radius * circPosX;
    float posY = this.centerY - this.radius * circPosY;

    // Heading from the previous position to the new one, converted from radians to degrees and
    // turned a quarter turn.
    float rotation = MathUtils.atan2(posY - actor.getY(), posX - actor.getX()) * MathUtils.radiansToDegrees + 90;

    actor.setPosition(posX, posY);
        
    // A result of exactly 90 means no movement this step, which is replaced with 180.
    if (rotation == 90) {
        rotation = 180;
    }
    actor.setRotation(rotation);
  
  }

}
