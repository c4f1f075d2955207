/*
 * Loads icon images, renders SVG files to bitmaps and caches the results in static tables. Names
 * are opened through openStream, either from bundled resources or from the file system, then
 * decoded by decodeIcon or rendered by renderSvg according to an ImageSpec taken from the current
 * theme. loadIconOptions lays a rendered icon over a background image named by a BackgroundStyle.
 * getPoiIconFor puts a tag's icon over a POI marker and keeps the result in a per-tag
 * ImageVariants slot. Every caller shares the static theme and caches; theme is read when the
 * class loads and again in resetCaches.
 */
package app.core2;

import app.color.ColorMapper;
import app.bluetooth2.Connector;
import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.ImageSet;
import app.core.ImageSpec;
import app.core.ShadowCanvas;
import app.graphics.SvgRenderer;
import resources.ResourceLoader;
import settings.AppSettings;
import app.storage.FileHandle;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;


public class IconLoader {
    public static Class ownClass;

    /**
     * Holds images under two kinds of key: composite keys from cacheKey, written by
     * loadIconOptions and getIconCached, and bare icon names (plus an "_g" suffix for grayed
     * copies), written by loadIconFull. Both kinds live in this one table.
     */
    private static Hashtable iconCache = new Hashtable();
    /**
     * Maps a tag name to its ImageVariants, whose slots hold the composed POI images; resetCaches
     * replaces the whole table.
     */
    private static Hashtable<String, ImageVariants> poiCache = new Hashtable();
    /**
     * Supplies the ImageSpec sizes used below (boxSmall, boxTiny, plainWide, plainSmall); every
     * lookup dereferences it, so it must be set before any icon is requested.
     */
    public static ImageSet theme;

    static {
        new IconLoader();
        ownClass = IconLoader.class;
        // Runs at class load, so the first call into any static method already has a theme.
        theme = AppSettings.instance.getTheme();
    }

    /**
     * The decoder is chosen by a case-insensitive extension check: "Map.SVG" goes through
     * SvgRenderer at the spec's width, height and scaledWidth, while any other name goes through
     * Image.createImage. The stream is left open; each caller closes it.
     */
    public static Image decodeIcon(InputStream source, String url, ImageSpec size) {
        boolean svg = url.toLowerCase() .endsWith(".svg");

        if (svg) {
            app.graphics.ImageFrame option = SvgRenderer.render(
                    source, size.width, size.height, size.scaledWidth(), url);
            return option.toBitmap();
        } else {
            return Image.createImage(source);
        }
    }

    /**
     * Starts at MIDlet.dpToPx(15) and shrinks by MIDlet.dpToPx(2) per try, allowing a margin of MIDlet.dpToPx(1)
     * on each side. Returns null if none of the three sizes fit.
     */
    private static Font pickFont(Graphics g, int width, int height, String text) {
        int head = MIDlet.dpToPx(15);
        int tray = MIDlet.dpToPx(2);
        int wl = MIDlet.dpToPx(1);
        // The margin is taken off both sides, so the usable box shrinks by two margins; for
        // example, if dpToPx(1) is 2, a 100 by 20 box becomes 96 by 16.
        width -= wl * 2;
        height -= wl * 2;
        // try up to three shrinking font sizes until the text fits
        for (int i = 0; i < 3; i++) {
            Font font = Font.ofSize(head);
            // The size is lowered after the font is created, so the first try uses the full
            // starting size.
            head -= tray;
            int textHeight = font.getHeight();
            int textWidth = font.stringWidth(text);
            if (textHeight <= height && textWidth <= width) {
                return font;
            }
        }
        return null;
    }

    /**
     * Any exception, including a missing resource or a decoding failure, is logged by its message
     * and gives null, as does a null stream; the stream is closed even when decoding throws.
     */
    private static Image readIcon(String url, ImageSpec size) {
        Image localImage = null;

        try {
            InputStream stream = openStream(url, true);

            if (stream != null) {
                try {
                    localImage = decodeIcon(stream, url, size);
                } finally {
                    stream.close();
                }
            }
        } catch (Exception e) {
            AppLog.writeLog(e.getMessage());
        }
        return localImage;
    }

    /**
     * Concatenates the tag with the string forms of the spec and the style, so two requests share
     * an entry only when all three print the same; the tag comes first although it is the last
     * parameter.
     */
    private static String cacheKey(ImageSpec spec, BackgroundStyle bgStyle, String tag) {
        return tag + spec + (bgStyle);
    }

    /**
     * Same as getIconCached for an icon outside the current layer, which uses the white
     * background.
     */
    public static Image getIcon(String url) {
        return getIconCached(url, false);
    }

    /**
     * The current layer gets the green gradient background and everything else the white one. Both
     * use theme.boxSmall, and the icon is looked up under that size, style and name before it is
     * loaded.
     */
    public static Image getIconCached(String iconName, boolean currentLayer) {
        BackgroundStyle style;
        if (currentLayer) {
            style = BackgroundStyle.PRESET_GREEN_GRADIENT;
        } else {
            style = BackgroundStyle.PRESET_WHITE_GRADIENT;
        }
        Image img = lookupIcon(theme.boxSmall, style, iconName);
        if (img == null) {
            img = loadIcon(theme.boxSmall, style, iconName);
            cacheIcon(theme.boxSmall, style, iconName, img);
        }
        return img;
    }

    /**
     * A null name returns null without touching any cache. The scaled spec is part of the cache
     * key, so these images are stored apart from the unscaled boxSmall ones.
     */
    public static Image getIconSmall(String iconName) {
        if (iconName == null) {
            return null;
        }
        ImageSpec size = theme.boxSmall.withScale(new ImageSpec.Scale(true, true, 10));

        return loadIcon(size, BackgroundStyle.PRESET_WHITE_GRADIENT, iconName);
    }

    /**
     * Always goes through the cache: it looks up first and stores any non-null result.
     */
    public static Image loadIcon(ImageSpec size, BackgroundStyle bgStyle, String iconName) {
        return loadIconOptions(size, bgStyle, iconName, true);
    }

    /**
     * With cache false, the cache is neither read nor written; getPoiIconFor relies on this and
     * keeps its composed image in its own slot.
     */
    private static Image loadIconOptions(ImageSpec spec, BackgroundStyle bgStyle, String iconName, boolean cache) {
        if (bgStyle == null) {
            bgStyle = BackgroundStyle.PRESET_WHITE_GRADIENT;
        }
        Image img = (cache) ? lookupIcon(spec, bgStyle, iconName) : null;
        if (img == null) {
            // Box mode draws the icon over a background bitmap named by the style. The background
            // and the icon are each sized through a different ImageSpec helper before reading or
            // rendering.
            if (spec.boxMode == ImageSpec.BoxMode.Box) {
                img = bgStyle.getImageName() == null ? null : readIcon(bgStyle.getImageName(), ImageSpec.dropScaleIfFlagged(spec));
                Image drawn = renderSvg(iconName, bgStyle.getPaint(), ImageSpec.dropScaleUnlessFlagged(spec));
                if (drawn != null) {
                    if (img != null) {
                        Graphics g = img.getGraphics();
                        // Centers the icon on the background; for example, a 48x48 background and
                        // a 32x32 icon give dx = dy = 8.
                        float dx = img.getWidth() - drawn.getWidth();
                        float dy = img.getHeight() - drawn.getHeight();
                        dx /= 2;
                        dy /= 2;
                        // anchor 20: top-left
                        g.drawImage(drawn, (int) dx, (int) dy, 20);
                        drawn.makeInteractive();
                    } else {
                        img = drawn;
                    }
                } else {
                    // A null render (a name not ending in ".svg", a missing file or a failed
                    // render) falls back to loading the file as a plain image, which uses the
                    // name-keyed cache and the dummy icon.
                    img = loadIconPlain(iconName);
                }
            } else {
                // Modes other than Box render the icon alone, with the style's paint as the color
                // map and no background.
                img = renderSvg(iconName, bgStyle.getPaint(), spec);
            }
            // cacheIcon skips null, so an icon that fails to load is tried again on the next call.
            if (cache) {
                cacheIcon(spec, bgStyle, iconName, img);
            }
        }
        return img;
    }

    /**
     * Caches under the bare name, falls back to the dummy icon, not grayed, and opens the stream
     * with its cached flag false.
     */
    public static Image loadIconPlain(String iconName) {
        return loadIconFull(iconName, true, true, false, false);
    }

    public static Image loadIconWith(String iconName, boolean cache ) {
        return loadIconFull(iconName, cache, true, false, false);
    }

    /**
     * Looks up the bare name, or the name plus "_g" when grayed. On a miss the file is decoded at
     * theme.boxTiny. A missing file with cache set either gets the dummy icon stored under this
     * name (fallback) or returns null. A missing file without cache leaves img null. Exceptions
     * are logged and leave img as far as it got.
     */
    public static Image loadIconFull(
            String iconName,
            boolean cache,
            boolean fallback,
            boolean grayed,
            boolean layer) {
        Image img = (grayed ?
                (Image) iconCache.get(iconName + "_g") :
                (Image) iconCache.get(iconName));

        if (img == null) {
            InputStream data = null;
            try {
                // The layer flag is passed on as openStream's cached argument.
                data = openStream(iconName, layer);

                if (data != null) {
                    img = decodeIcon(data, iconName, theme.boxTiny);

                    if (cache) {
                        iconCache.put(iconName, img);
                    }
                } else if (cache) {
                    if (fallback) {
                        // The dummy icon is stored under the requested name, so later calls for
                        // the same missing name hit the cache instead of retrying the file.
                        img = loadIcon(theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, "dummy.svg");
                        if (img != null) {
                            iconCache.put(iconName, img);
                        }
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                AppLog.logErrorTrace("#Icon not found! \"" + iconName + "\"!", e);
            } finally {
                if (data != null) {
                    try {
                        data.close();
                    } catch (Exception e) {
                    }
                }
            }

            // Reached only on a cache miss for the requested key. getContent supplies the grayed
            // version if it has one; otherwise the image is drawn through ShadowCanvas onto a new
            // canvas of the same size.
            if (grayed && img != null) {
                Image gray = img.getContent();
                if (gray == null) {
                    gray = Image.createImage(img.getWidth(), img.getHeight());
                    Graphics g = gray.getGraphics();
                    ShadowCanvas.drawWithShadow(g, img, 0, 0, 20);
                }

                // Only an image that is not held in iconCache gets makeInteractive.
                if (!iconCache.containsValue(img)) {
                    img.makeInteractive();
                }

                // The grayed copy is stored under "_g" and returned; the plain image was already
                // stored under the bare name above when cache is set.
                if (cache) {
                    iconCache.put(iconName + "_g", gray);
                }
                return gray;
            }
        }

        return img;
    }

    /**
     * Reads in 512-byte chunks until read returns a negative count; a 1300-byte file reads 512,
     * 512 and 276 bytes, then stops. Returns null when the path cannot be opened.
     */
    public static byte[] readBytes(String path, boolean cached) throws IOException {
        InputStream stream = openStream(path, cached);
        if (stream != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[512];
            int readCount = 0;
            while ((readCount = stream.read(data)) >= 0) {
                baos.write(data, 0, readCount);
            }
            stream.close();
            return baos.toByteArray();
        }
        return null;
    }

    private static Image lookupIcon(ImageSpec spec, BackgroundStyle style, String path) {
        String key = cacheKey(spec, style, path);
        return (Image) iconCache.get(key);
    }

    /**
     * The test is whether the first character is '/': "icons/a.svg" comes from resources and
     * "/sd/a.png" from the file system. The cached flag is used only for resources. A missing file
     * gives null rather than an exception.
     */
    public static InputStream openStream(String url, boolean cached) throws IOException {
        // relative names come from the bundled resources, absolute ones from the file system
        if (url.indexOf('/') != 0) {
            return ResourceLoader.openResource(url, cached);
        } else {
            FileHandle fh = (FileHandle) Connector.open(url, 1);
            if (fh.exists()) {
                return fh.openInput();
            }
        }
        return null;
    }

    /**
     * atlas takes precedence over light. open picks the white background and closed the grey one.
     * newOverlay tags the spec with "newovl.svg", which renderSvg draws over the icon at half
     * size.
     */
    public static Image getMapIcon(boolean atlas, boolean open, boolean light, boolean newOverlay) {
        ImageSpec size = theme.boxSmall;

        if (newOverlay) {
            size = size.withTag("newovl.svg");
        }

        if (atlas) {
            if (open) {
                return loadIcon(size, BackgroundStyle.PRESET_WHITE_GRADIENT, "atlas.svg");
            } else {
                return loadIcon(size, BackgroundStyle.PRESET_GREY_GRADIENT, "atlas.svg");
            }
        }

        BackgroundStyle bkg;

        if (open) {
            bkg = BackgroundStyle.PRESET_WHITE_GRADIENT;
        } else {
            bkg = BackgroundStyle.PRESET_GREY_GRADIENT;
        }

        if (light) {
            return loadIcon(size, bkg, "map_open.svg");
        } else {
            return loadIcon(size, bkg, "map.svg");
        }

    }

    /**
     * Synchronized so that two callers cannot create separate ImageVariants for one tag. A null
     * tag gets the generic marker. The current flag reaches getPoiIconFor as showDisabledTag.
     */
    public static synchronized Image getPoiIcon(String tagName, boolean selected, boolean current) {
        if (tagName == null) {
            return getPoiIconFor(null, selected, current);
        } else {
            ImageVariants pair = poiCache.get(tagName);
            if (pair == null) {
                pair = new ImageVariants(tagName);
                poiCache.put(tagName, pair);
            }
            return getPoiIconFor(pair, selected, current);
        }
    }


    /**
     * Builds the marker name from the flags: selected and disabled gives
     * "poi_selected_disabled.svg", and neither gives "poi.svg".
     */
    private static Image getPoiIconFor(ImageVariants keys, boolean selected, boolean showDisabledTag) {
        String theTag = (selected) ? "poi_selected" : "poi";
        if (showDisabledTag) {
            theTag += "_disabled";
        }
        theTag += ".svg";

        if (keys != null) {
            // Each flag combination has its own slot; once a slot holds an image, it is returned
            // without rendering again.
            ImageSlot slot = keys.selectSlot(selected, showDisabledTag);

            Image img = slot.image;
            if (img != null) {
                return img;
            }

            // Both layers are rendered without the cache: the marker at plainWide on white and the
            // tag icon at plainSmall on the dark gradient.
            if (keys.name != null) {
                Image bkg = loadIconOptions(theme.plainWide,
                        BackgroundStyle.PRESET_WHITE_GRADIENT, theTag, false);
                Image ovl = loadIconOptions(theme.plainSmall,
                        BackgroundStyle.PRESET_DARK_GRADIENT, keys.name, false);

                if (bkg != null && ovl != null) {
                    // The vertical offset reuses the horizontal one: a 40-wide marker and a
                    // 24-wide icon give dx = dy = 8.
                    int dx = (int) ((bkg.getWidth() - ovl.getWidth()) / 2);
                    int dy = dx;
                    Graphics g = bkg.getGraphics();
                    g.drawImage(ovl, dx, dy, 20);

                }
                // If the marker failed, the slot stays null and the next call tries again; if only
                // the icon failed, the bare marker is kept.
                return slot.image = bkg;
            }
        }

        // With no variants, or a variant without a name, only the plain marker is returned, cached
        // through loadIcon.
        return loadIcon(theme.plainWide, BackgroundStyle.PRESET_WHITE_GRADIENT, theTag);
    }

    /**
     * current becomes the selected flag and the disabled variant is never used here; the call
     * passes through getPoiIcon.
     */
    public static synchronized Image getPoiIconByName(String tagName, boolean current) {
        return getPoiIcon(tagName, current, false);
    }

    /**
     * Returns null for a null name, a name not ending in ".svg", a missing file or any exception,
     * and the exception is dropped. The box mode selects the renderer's scale mode: NoBoxCenter
     * gives Center, NoBoxScaleFill gives ScaleFill, and any other mode gives Default.
     */
    private static Image renderSvg(String url, ColorMapper colorMap, ImageSpec size) {
        InputStream data = null;

        if (url == null || !url.toLowerCase() .endsWith(".svg")) {
            return null;
        }

        try {
            data = openStream(url, true);
            Image img = null;
            if (data != null) {
                int W = size.width,
                        H = size.height;
                SvgRenderer.ScaleMode mode_ = SvgRenderer.ScaleMode.Default;
                if (size.boxMode == ImageSpec.BoxMode.NoBoxCenter) {
                    mode_ = SvgRenderer.ScaleMode.Center;
                } else if (size.boxMode == ImageSpec.BoxMode.NoBoxScaleFill) {
                    mode_ = SvgRenderer.ScaleMode.ScaleFill;
                }

                String title = size.getTitle();

                Image result;
                // With a title, a 64x64 spec renders the icon at 48x48, drawn at x = 8, y = 0,
                // which leaves 16 pixels below it for the text. If no font fits that strip, the
                // title is left out.
                if (title != null) {
                    result = Image.createImage(size.width, size.height, true);

                    // icon takes the upper three quarters, the title goes below it
                    W *= 0.75f;
                    H *= 0.75f;

                    img = SvgRenderer.renderFitted(data, W, H, colorMap, mode_, size.scaledWidth(), url).toBitmap();
                    Graphics g = result.getGraphics();
                    g.drawImage(img, (size.width - W) / 2, 0, 20);
                    g.setClip(255, 255, 255, 255);

                    int remainingH = size.height - H;
                    Font saveFont = pickFont(g, size.width, remainingH, title);
                    if (saveFont != null) {
                        int fh = saveFont.getHeight();
                        g.setFont(saveFont);
                        // Centers the text in the strip: with a 16-pixel strip and a 12-pixel
                        // font, topMargin is 2 and the text top lands at 64 - 12 - 2 = 50.
                        int topMargin = (remainingH - fh) / 2;
                        // anchor 17: top, horizontally centered
                        g.drawString(title, size.width / 2, size.height - fh - topMargin, 17);
                    }
                } else {
                    img = SvgRenderer.renderFitted(data, W, H, colorMap, mode_, size.scaledWidth(), url).toBitmap();

                    // The tag names a second SVG, rendered recursively without a color map at the
                    // halved spec and drawn at that spec's offset over the full-size icon.
                    String tag = size.getTag();
                    if (tag != null) {
                        ImageSpec subSize = size.halved();
                        result = Image.createImage(size.width, size.height, true);
                        Graphics g = result.getGraphics();
                        g.drawImage(img, 0, 0, 20);
                        Image cs = renderSvg(size.getTag(), null, subSize);
                        g.drawImage(cs, subSize.getOffset().getX(), subSize.getOffset().getY(), 20);
                    } else {
                        result = img;
                    }
                }
                return result;
            }
        } catch (Exception e) {
        } finally {
            if (data != null) {
                try {
                    data.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Null images are not stored, so failures are not remembered.
     */
    private static void cacheIcon(ImageSpec spec, BackgroundStyle style, String path, Image image) {
        String key = cacheKey(spec, style, path);
        if (image != null) {
            iconCache.put(key, image);
        }
    }

    /**
     * Only poiCache is replaced and theme reloaded; iconCache keeps its entries.
     */
    public static void resetCaches() {
        poiCache = new Hashtable();
        theme = AppSettings.instance.getTheme();
    }
}
