/*
 * Draws a rectangle, filled or outlined, inside a scene2d group, so that the group's parent alpha
 * fades the whole drawing at once. The group creates one inner actor when it is constructed. It
 * forwards setShape and both setColor overloads to that actor. The actor draws itself by pausing
 * the sprite batch, drawing with the shared ShapeRenderer from ShapeDraw, and then resuming the
 * batch.
 */
package com.ss.render.actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ss.config.ConfigLookup;
import com.ss.render.layers.ShapeDraw;

/**
 * 
 * A group to hold shapes in order to use a group alpha for the entire drawing.
 * If there is color overlap and want to change the color of all the shape at one time.
 */
public class ShapeGroup extends Group {
  
  /**
   * Created once in the constructor; shape settings and color both live on this child, not on the
   * group.
   */
  private ShapeActor shapeActor;

  public ShapeGroup() {
    shapeActor=new ShapeActor();
    addActor(shapeActor);
  }
  
  /**
   * 
   * Sets the shape.
   * 
   */
  public void setShape(boolean filled,float x, float y, float width, float height){
    // The given x, y, width and height become the child's bounds, in the group's coordinates.
    shapeActor.configure(filled,x,y,width,height);
  }
  
  private class ShapeActor extends Actor {
    private ShapeRenderer.ShapeType fillMode=null;
    /**
     * A value of -1 means the shape is not yet configured, so draw logs and skips drawing.
     */
    private int shapeKind=-1;

    private void configure( boolean filled, float x, float y, float width, float height) {
      this.fillMode = filled?  ShapeRenderer.ShapeType.Filled :   ShapeRenderer.ShapeType.Line;
      
      // Kind 3 selects the rect branch in draw, so configure always yields a rectangle.
      this.shapeKind=3;
      this.setBounds(x,y,width, height);
    }

    float radiusX, radiusY, angle,width,height;
    float[] vertices;
    float endX, x2, y2, y3;
   

    @Override
    public void draw(Batch batch, float parentAlpha) {
      if(shapeKind<0) {
        ConfigLookup.log("no set shape !!!!!!!!  "+shapeKind);
        return;
      }
      ShapeRenderer shapes = ShapeDraw.getRenderer();
      // The batch is ended here and begun again at the end of draw, so the shape renderer never
      // runs while the batch is active and later siblings still find the batch begun.
      batch.end();
      Gdx.gl.glEnable(GL20.GL_BLEND);
      Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
      // Copying both matrices makes the shapes line up with the batch's coordinates, including the
      // group's transform.
      shapes.setProjectionMatrix(batch.getProjectionMatrix());
      shapes.setTransformMatrix(batch.getTransformMatrix());

      Color color = this.getColor();

      // For example, a color alpha of 0.5 with a parentAlpha of 0.4 draws at 0.2.
      shapes.setColor(color.r, color.g, color.b, color.a * parentAlpha);

      shapes.begin(this.fillMode);

      float x = this.getX();
      float y = this.getY();
      float width = this.getWidth();
      float height = this.getHeight();
      
      switch (this.shapeKind) {
          case 0:
              shapes.point(x, y, 0.0F);
              break;
          case 1:
              shapes.line(x, y, endX, y2);
              break;
          case 2:
              shapes.triangle(x, y, this.endX, this.y2, this.x2, this.y3);
              break;
          case 3:
              shapes.rect(x, y, width, height);
              break;
          case 4:
              shapes.circle(x, y, this.height);
              break;
          case 5:
              shapes.curve(x, y, this.angle, this.radiusY, this.radiusX, this.width, this.endX, this.y2, 1);
              break;
          case 6:
              shapes.polygon(this.vertices);
              break;
          case 7:
              shapes.polyline(this.vertices);
              break;
          case 8:
              shapes.ellipse(x, y, width, height);
              break;
          case 9:
              shapes.arc(x, y, this.height, this.angle, this.radiusY);
              break;
          case 10:
              shapes.box(x, y, 0.0F, width, height, 0.0F);
              break;
          case 11:
              shapes.x(x, y, this.height);
              break;
          case 12:
              shapes.cone(x, y, 0.0F, this.height, height);
              break;
      }

      
      shapes.end();
      batch.begin();
    }
    
  }

  @Override
  public void setColor(float r, float g, float b, float a) {
    // The color goes to the child, so the shape takes it while the group's own color stays
    // unchanged.
    shapeActor.setColor(r, g, b, a);
  }

  @Override
  public void setColor(Color color) {
    shapeActor.setColor(color);
  }

}
