package app.core;

import java.io.IOException;

import app.bootstrap.AppBootstrap;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import shared.onyx.lang.StringTable;

/**
 * Factory for low-level bitmap operations: blank canvas creation, image decoding, and simple composite painting.
 * Stateless except for a shared map image that is loaded once and reused for all map images.
 **/
public class ImageFactory {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static Image mapImage;
    /** Half the size of mapImage in pixels; used to center the painted map. **/
    private static int mapSize;

    /** Known magic value for JPEG files */
    public static byte[] jpegHeader = new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0 };

    private static int scaleFactor = 2;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static Image createMapImage(int width, int height) {
        Image mapLocationsImage = ShadowCanvas.createImage(width, height, false);
        Graphics graphics = mapLocationsImage.getGraphics();
        // The colour values include alpha bits; setColor(255) selects blue for the second call.
        graphics.setColor(0xFFDDDDDD);
        graphics.fillRect(0.0F, 0.0F, width, height);
        graphics.setColor(255);
        graphics.drawRect(0.0F, 0.0F, width, height);

        // The map resource is loaded once and shared by every later call, whatever the requested
        // size.
        if (mapImage == null) {
            mapImage = AppBootstrap.getHandler().loadImage(AppBootstrap.getHandler().getResources().plainLarge,
                BackgroundStyle.PRESET_WHITE_GRADIENT, "map.svg");
            // mapSize is half the map's width, used for both axes, so the map is centred
            // as if it were square.
            mapSize = mapImage.getWidth() / 2;
        }
        // Anchor 20 = TOP | LEFT
        graphics.drawImage(mapImage, width / 2 - mapSize, height / 2 - mapSize, 20);
        return mapLocationsImage;
    }

    public static Image decodeImage(byte[] data) throws IOException {
        if (data == null)
            throw new IOException(StringTable.err0110ImageMissing);

        Image image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        }
        catch (Error e) {
            // Exceptions propagate; errors are logged and null is returned
            AppLog.logError(StringTable.err0109ImageMemory, e);
        }
        return image;
    }

    /**
     * Sometimes we need a blank image to act as a canvas
     **/
    public static Image createMissingTileImage(int width, int height) {
        Image blankImage = ShadowCanvas.createImage(width, height, false);
        Graphics graphics = blankImage.getGraphics();
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0.0F, 0.0F, width, height);
        return blankImage;
    }
}
