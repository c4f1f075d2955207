package app.overlay2;

import javax.microedition.lcdui.c0_2;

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

  Runnable createPaintTask(c0_2 g);
  Runnable createDrawTask(c0_2 g);

  int getProgress();
}
