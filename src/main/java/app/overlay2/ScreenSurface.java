package app.overlay2;

/**
 * Represents the main content area of the screen defining geometry and dimensions.
 */
public interface ScreenSurface {

  int getScreenHeight();

  int getScreenWidth();

  boolean isShown();

  void repaint();

  void setAnimation(Object s);

  void setViewport(int x, int y, int w, int h);

  void dismiss();

  boolean isLocked();

  boolean isActive2();

  boolean isBusy();

  void stop();

  void attachAnimation(Object s, MapSurface screenOrigin);

  void onShow();

}
