package testing;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A GLSurfaceView as this host has it: its holder is the host's SurfaceView holder (see
 * HostSurfaceView), and as no display and no GL run here, its GL thread never starts: pausing,
 * resuming and frame requests reach no renderer and nothing is drawn.
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends HostSurfaceView {

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void requestRender() {
    }
}
