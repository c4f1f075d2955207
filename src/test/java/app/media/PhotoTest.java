/*
 * Opens the waypoint form on the map and checks how its image is set. Kamera must start an
 * image-capture intent whose output URI comes from the app's FileProvider, and the photo given
 * back is stored in the pois folder and shown in the form. A cancelled gallery pick keeps that
 * image, and a picked one replaces it. The images are small single-colour JPEGs made by the jpeg
 * helper.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * In the point form of WP, "Wegpunkt hinzufügen", Kamera starts the camera with a FileProvider
     * file in pois/ as its output, and the photo it writes there becomes the point's image; a
     * cancelled gallery leaves it, and an image picked in the gallery replaces it.
     */
    @Test
    public void aPhotoTakenOrPickedBecomesThePointsImage() throws Exception {
        // The two colours make the two files' bytes differ, so the checks can tell which image
        // ended up where.
        File photo = jpeg("gipfel.jpg", Color.BLUE);
        File picked = jpeg("alm.jpg", Color.GREEN);
        Start start = StartTest.startOnTheMap(folder.getRoot());
        start.step("tap 20,760").step("choose WP").step("choose Wegpunkt hinzufügen").step("type Name=Gipfel");

        start.step("choose Kamera");
        // The last started intent is the one Kamera just launched.
        Intent camera = start.started.get(start.started.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("fendelor.apps.navBrowser.fileprovider", output.getAuthority());
        start.step("result ok " + photo);
        File pois = new File(Uri.parse(NavBrowser.instance.getDirectory("pois")).getPath());
        // Exactly one .jpg must be in pois, holding the same bytes as the photo given back.
        File[] taken = pois.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, taken.length);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(taken[0].toPath()));
        assertTrue(start.describe(), start.describe().contains("Bild\n                      file://" + taken[0].getPath() + "\n"));

        start.step("choose Galerie");
        assertEquals(Intent.ACTION_PICK, start.started.get(start.started.size() - 1).getAction());
        start.step("result cancel");
        // After the cancel, the earlier photo must still be the point's image.
        assertTrue(start.describe(), start.describe().contains("file://" + taken[0].getPath()));
        start.step("choose Galerie").step("result ok " + picked);
        assertTrue(start.describe(), start.describe().matches("(?s).*Bild\n +file:///\\S+/alm[^/\n]*\\.jpg\n.*"));
    }

    /**
     * Fills a 32 by 24 bitmap with one colour and compresses it as a JPEG at quality 90 into a new
     * file in the temporary folder.
     */
    private File jpeg(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
