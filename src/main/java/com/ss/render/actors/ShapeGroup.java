package com.ss.render.actors;

import com.badlogic.gdx.f.a.e;
import com.badlogic.gdx.f_2;
import com.badlogic.gdx.graphics.glutils.q;
import com.ss.config.ConfigLookup;
import com.ss.render.layers.ShapeDraw;

/**
 * 
 * A group to hold shapes in order to use a group alpha for the entire drawing.
 * If there is color overlap and want to change the color of all the shape at one time.
 */
public class ShapeGroup extends e {
  
  private ShapeActor shapeActor;

  public ShapeGroup() {
    shapeActor=new ShapeActor();
    c(shapeActor);
  }
  
  /**
   * 
   * Sets the shape.
   * 
   */
  public void setShape(boolean filled,float x, float y, float width, float height){
    shapeActor.configure(filled,x,y,width,height);
  }
  
  private class ShapeActor extends com.badlogic.gdx.f.a.b_2 {
    /**
     * shapeKind stays -1 until configure is called, and drawing is skipped until then.
     */
    private q.a_2 fillMode=null;
    private int shapeKind=-1;

    private void configure( boolean filled, float x, float y, float radiusX, float radiusY) {
      this.fillMode = filled?  q.a_2.Filled :   q.a_2.Line;
      
      // configure always selects kind 3, drawn with the actor's own position and size.
      this.shapeKind=3;
      this.a(x,y,radiusX, radiusY);
    }

    float radiusX, radiusY, angle,width,height;
    float[] vertices;
    float endX, x2, y2, y3;
   

    @Override
    public void a(com.badlogic.gdx.graphics.g2d.a_2 batch, float parentAlpha) {
      if(shapeKind<0) {
        ConfigLookup.log("no set shape !!!!!!!!  "+shapeKind);
        return;
      }
      q shapes = ShapeDraw.getRenderer();
      // The sprite batch is ended while shapes draw and restarted afterwards, since both cannot
      // draw at once.
      batch.b();
      // Enables blending with source alpha so the group alpha fades the shape.
      f_2.g.glEnable(3042);
      f_2.g.glBlendFunc(770, 771);
      // Shapes use the batch's matrices so they line up with sprites.
      shapes.a(batch.f());
      shapes.b(batch.g());

      com.badlogic.gdx.graphics.b_2 color = this.A();

      // Alpha is multiplied by the parent alpha so the whole group fades together.
      shapes.a(color.J, color.K, color.L, color.M * parentAlpha);

      shapes.a(this.fillMode);

      float x = this.m();
      float y = this.n();
      float width = this.o();
      float height = this.p();
      
      switch (this.shapeKind) {
          case 0:
              shapes.a(x, y, 0.0F);
              break;
          case 1:
              shapes.b(x, y, endX, y2);
              break;
          case 2:
              shapes.b(x, y, this.endX, this.y2, this.x2, this.y3);
              break;
          case 3:
              shapes.c(x, y, width, height);
              break;
          case 4:
              shapes.c(x, y, this.height);
              break;
          case 5:
              shapes.a(x, y, this.angle, this.radiusY, this.radiusX, this.width, this.endX, this.y2, 1);
              break;
          case 6:
              shapes.a(this.vertices);
              break;
          case 7:
              shapes.b(this.vertices);
              break;
          case 8:
              shapes.d(x, y, width, height);
              break;
          case 9:
              shapes.a(x, y, this.height, this.angle, this.radiusY);
              break;
          case 10:
              shapes.c(x, y, 0.0F, width, height, 0.0F);
              break;
          case 11:
              shapes.b(x, y, this.height);
              break;
          case 12:
              shapes.b(x, y, 0.0F, this.height, height);
              break;
      }

      
      shapes.c();
      batch.a();
    }
    
  }

  @Override
  public void b(float x, float y, float width, float height) {
    shapeActor.b(x, y, width, height);
  }

  @Override
  public void a(com.badlogic.gdx.graphics.b_2 color) {
    shapeActor.a(color);
  }

}
