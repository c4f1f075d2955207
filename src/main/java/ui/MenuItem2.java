/*
 * A self-drawn icon item for a ScreenView. The constructor loads themed variants of one icon, and
 * the bits in flags choose which variant is painted. The pressed bit selects activePosImage and
 * the highlighted bit selects activeDirImage; otherwise activeImage is used. An imprinted paint,
 * or a null choice, falls back to the plain image. Hit-testing goes through hitArea, which
 * setBounds sets, and the size is taken lazily from image. hasFlag, setFlag, addFlag and clearFlag
 * are synchronized, while isPressed, isHighlighted and hasFocusFlag read flags without locking.
 */
package ui;

import app.core.BackgroundStyle;
import app.core.ImageSpec;
import app.core2.IconLoader;
import app.core2.Region2;
import app.ui.Painter;
import app.ui3.ScreenView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem2 implements ScreenView {

  public boolean enabled;
  public int x;
  public int y;
  public int width;
  public int height;
  public Region2 hitArea = null;
  public int id;
  public String label;
  public int flags;
  public boolean clickable;
  public Image activeImage;
  public Image image;
  public Image activeDirImage;
  public Image activePosImage;
  public boolean focusable;

  public MenuItem2(int id, String img, String label, int flags, boolean clickable) {
    this(id, img, label, flags, clickable, true);
  }

  public MenuItem2(int id, String img, String label, int flags, boolean clickable, boolean focusable) {
    this.id = id;
    this.label = label;
    this.flags = flags;
    this.clickable = clickable;
    this.focusable = focusable;
    // Every variant uses the theme's small box spec. In the pos.svg branch, image and activeImage
    // are one shared instance, and the focus variants use dedicated pos icons. Without the focus
    // bit, activeDirImage and activePosImage stay null, so the pressed and highlighted states fall
    // back to the plain image in getImageFor. A null img loads nothing, which leaves the item
    // invisible.
    final ImageSpec spec = IconLoader.theme.boxSmall;
    if (img != null) {
      if (img == "pos.svg") {
        image = activeImage = IconLoader.loadIcon(spec, BackgroundStyle.PRESET_SMALL_GRADIENT_ALT, img);
      } else {
        activeImage = IconLoader.loadIcon(spec, BackgroundStyle.PRESET_GREY_GRADIENT, img);
        image = IconLoader.loadIcon(spec, BackgroundStyle.PRESET_WHITE_GRADIENT, img);
      }
      if (hasFocusFlag()) {
        if (img == "pos.svg") {
          activeDirImage = IconLoader.loadIcon(spec, BackgroundStyle.PRESET_SMALL_GRADIENT_ALT, "pos_dir_active.svg");
          activePosImage = IconLoader.loadIcon(spec, BackgroundStyle.PRESET_SMALL_GRADIENT_ALT, "pos_active.svg");
        } else {
          activeDirImage = IconLoader.loadIcon(spec, BackgroundStyle.PRESET_SMALL_GRADIENT_ALT, img);
          activePosImage = IconLoader.loadIcon(spec, BackgroundStyle.PRESET_GREY_GREEN_GRADIENT, img);
        }
      }
    }
  }

  @Override
  public Object getBackingObject() {
    return null;
  }

  public int getId() {
    return id;
  }

  /**
   * Ignores its coordinates. On a clickable item each call toggles the pressed bit: flags 0x00
   * becomes 0x02, and a second call clears it again. Non-clickable items are left unchanged.
   */
  @Override
  public void setOffset(int x, int y) {
    if (clickable) {
      if (isPressed()) {
        clearFlag(0x2);
      } else {
        setFlag(0x2);
      }
    }
  }

  public boolean isPressed() {
    return (flags & 0x02) != 0;
  }

  public boolean isHighlighted() {
    return (flags & 0x40) != 0;
  }

  public boolean hasFocusFlag() {
    return (flags & 0x10) != 0;
  }

  /**
   * Always returns false. Its only effect is to clear the pressed bit of a clickable item when the
   * point lies outside contains.
   */
  @Override
  public boolean isInside(int x, int y) {
    if (!contains(x, y) && clickable) {
      clearFlag(0x2);
    }
    return false;
  }

  @Override
  public boolean contains(int x, int y) {
    // Before setBounds has run, hitArea is null and no point is inside.
    if (hitArea != null) {
      if (hitArea.contains(x, y)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The pressed bit takes precedence over the highlighted bit: with flags 0x42 this returns
   * activePosImage.
   */
  public Image getCurrentImage() {
    if (isPressed()) {
      return activePosImage;
    } else if (isHighlighted()) {
      return activeDirImage;
    }
    return activeImage;
  }

  @Override
  public void moveTo(int x, int y) {
    this.x = x;
    this.y = y;
  }

  @Override
  public void paint(boolean imprinted, Graphics graphics, Painter support, int translateX, int translateY) {
    final Image img = getImageFor(imprinted);
    if (img != null) {
      // In the lcdui Graphics API, anchor 20 is TOP|LEFT, so x plus translateX and y plus
      // translateY place the image's top-left corner.
      graphics.drawImage(img, x + translateX, y + translateY, 20);
    }
  }

  /**
   * An imprinted paint always uses the plain image. Otherwise a null state image falls back to it,
   * so one loaded plain image is enough to paint.
   */
  public Image getImageFor(boolean imprinted) {
    if (!imprinted) {
      final Image img = getCurrentImage();
      if (img != null) {
        return img;
      }
    }
    return getImage();
  }

  @Override
  public boolean isVisible() {
    return image != null;
  }

  public Image getImage() {
    return image;
  }

  @Override
  public int getHeight() {
    // 0 marks an uncomputed size. The value is cached from image on first use, and while image is
    // null the method keeps returning 0. The same rule holds for getWidth.
    if (height == 0) {
      if (image != null) {
        if (image != null) {
          height = image.getHeight();
        }
      }
    }
    return height;
  }

  @Override
  public int getWidth() {
    if (width == 0) {
      if (image != null) {
        if (image != null) {
          width = image.getWidth();
        }
      }
    }
    return width;
  }

  @Override
  public boolean isFocusable() {
    return focusable;
  }

  @Override
  public void setBounds(int x1, int y1, int x2, int y2) {
    // A new Region2 replaces hitArea only when some edge differs, so repeated identical bounds
    // keep the same instance.
    if (hitArea == null || hitArea.left != x1 || hitArea.top != y1 || hitArea.right != x2 || hitArea.bottom != y2) {
      hitArea = new Region2(x1, y1, x2, y2);
    }
  }

  public void setEnabled(boolean b) {
    enabled = b;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Returns true if any bit of i is set; for example, hasFlag(0x42) with flags 0x40 is true.
   */
  public synchronized boolean hasFlag(int i) {
    return (i & flags) != 0;
  }

  public synchronized void setFlag(int i) {
    flags |= i;
  }

  /**
   * Sets the flag bits of i and tells whether that changed anything, i.e. false when they were all
   * set already.
   */
  public synchronized boolean addFlag(int i) {
    boolean added = (flags & i) != i;
    flags |= i;
    return added;
  }

  public synchronized void clearFlag(int i) {
    flags &= ~i;
  }

  @Override
  public String toString() {
    return label;
  }
}
