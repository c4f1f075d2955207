/*
 * Static helpers that forward drawing calls to a Graphics object and apply a tilted-camera
 * perspective to its canvas. setViewport stores the center, scale and viewportHeight. Until it
 * runs, viewportHeight stays -1, and both applyCameraTransform and restoreCanvas do nothing.
 * applyCameraTransform saves the canvas, so each call must be matched by restoreCanvas once
 * drawing is done.
 */
package render;

import android.graphics.Camera;
import android.graphics.Matrix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class CanvasOps {
  private static int viewportHeight = -1;
  private static float scale = -1;
  private static int centerX,centerY;
  private static Camera camera=new Camera();

  public static void pauseGraphics(Graphics g) {
    g.flush2();
  }

  public static void exitMidlet() {
    MIDlet.playClickSound();
  }

  public static void resetCanvas(Graphics g) {
  }

  public static void setClip(Graphics g, int x, int y, int w, int h, int direction) {
    // Passes all five arguments straight to Graphics.drawThickLine.
    g.drawThickLine(x, y, w, h, direction);
  }

  public static void restoreCanvas(Graphics g) {
    if(viewportHeight!=-1) {
        g.canvas.restore();
    }
  }


public static void applyCameraTransform(Graphics g) {
    if(viewportHeight!=-1) {
      // camera.getMatrix(m) later overwrites every value of m, so only the object is reused here,
      // not the canvas's current transform.
      Matrix m = g.canvas.getMatrix();
      g.canvas.save();
      camera.save();

      // apply the rotations
      camera.rotateZ(0);
      camera.rotateY(0);
      // The only non-zero rotation is a 30 degree tilt around the X axis.
      camera.rotateX(30);

      // apply the translate
      camera.translate(0, 0, -1);

      camera.getMatrix(m);

      camera.restore();

      // apply pivot
      m.preTranslate(-centerX, -centerY);

      m.postScale(scale, scale);
      // The scaled result is placed so that the pivot lands at (centerX, viewportHeight).
      m.postTranslate(centerX, viewportHeight);

      // concat the matrix
      g.canvas.concat(m);
    }
    }

  public static void drawString(Graphics g, String string, int x, int y, int width, int height,   int paintSettings) {
    g.drawText(string, x, y, width, height, paintSettings);
  }

  public static void setViewport(int screenWidth, int screenHeight,int z) {
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      scale=1.3f;
      // An 800 px tall screen gives centerY 400 and viewportHeight 235 (400/1.7). A 320 px screen
      // gives centerY 160 and viewportHeight 133 (160/1.2).
      if(screenHeight>400){
         viewportHeight = (int) (centerY/1.7f);
      } else {
          viewportHeight = (int) (centerY/1.2f);
      }
  }

  public static void setAlpha(Graphics g, int a) {
    g.setColor(a);
  }

  public static void setAntiAlias(Graphics g, boolean b) {
    g.paint.setAntiAlias(b);
  }

  public static int measureWidth(Graphics g, int relativeSize) {
    // The value from scaleFor is truncated toward zero.
    return (int) g.scaleFor(relativeSize);
  }

  public static void setOrigin(Graphics g, int x, int y) {
    g.setOrigin(x, y);
  }

}
