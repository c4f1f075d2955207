/*
 * Adds to a Runnable the start, pause and stop controls, state and progress queries, a target
 * ScreenSurface, and factories for paint and draw tasks bound to a Graphics.
 */
package app.overlay2;

import javax.microedition.lcdui.Graphics;

/**
 * Runnable worker that tracks screen drawings.
 */
public interface TrackWorker extends Runnable {


  void stopTracking();
  void setPaused(boolean pause);
  void startTracking();


  boolean isReady();
  boolean isRunning();
  boolean isAlive();

  void setSurface(ScreenSurface e);

  Runnable createPaintTask(Graphics g);
  Runnable createDrawTask(Graphics g);

  int getProgress();
}
