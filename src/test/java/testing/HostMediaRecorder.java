package testing;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's MediaRecorder keeps its settings and state but writes nothing, where a device's
 * recorder writes its output file while it records. This one, registered in
 * robolectric.properties, writes that file as an AMR-NB file: the header when recording starts
 * and, when it stops, one frame per 20 ms recorded. No microphone is heard here, so the frames
 * are AMR's "no data" frames: silence. A relative path is taken from the process's working folder,
 * "/" on a device.
 */
@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    private static final byte NO_DATA_FRAME = 0x7C;
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
        write(AMR_HEADER, false);
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        byte[] frames = new byte[(int) Math.max(1, (System.currentTimeMillis() - started) / 20)];
        java.util.Arrays.fill(frames, NO_DATA_FRAME);
        write(frames, true);
    }

    private void write(byte[] data, boolean append) {
        if (getOutputPath() == null)
            return;
        try (FileOutputStream out = new FileOutputStream(new File("/", getOutputPath()), append)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
