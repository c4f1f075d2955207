/*
 * Draws up to five symbols, each as the same textured unit quad with its own transform matrix: a
 * heading arrow, a cross arrow, a position symbol that can blink, a pen symbol and a circle at a
 * target point. update must run first. On its first successful call it builds the shader program
 * and textures and fills the vertex buffer, which marks the renderer ready. On every call it eases
 * the drawn heading and cross angle a fifth of the way towards their targets. The setters only
 * change flags or targets that the next frame reads.
 */
package app.maps2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.lcdui.Image;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.renderer.GLMatrix;
import org.oscim.renderer.GLState;
import org.oscim.renderer.GLUtils;
import org.oscim.renderer.GLViewport;
import org.oscim.renderer.LayerRenderer;

import static org.oscim.backend.GLAdapter.gl;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core2.IconLoader;
import org.oscim.map.Map;
import org.oscim.renderer.GLShader;
import bitmap.BitmapSource;
import app.map4.MapSymbols;

/**
 * Draws the current position symbol, direction arrows, a pen symbol and a target marker onto the map.
 * <p>The arrows rotate smoothly towards the set headings.
 * By default only the position symbol is drawn.
 */
public class LocationRenderer extends LayerRenderer {

    /**
     * Four corners of a unit square centered on the origin, three floats each, in triangle-strip
     * order. The vertex shader adds 0.5 to x and y, so corner (-0.5, -0.5) samples texture
     * coordinate (0, 0) and (0.5, 0.5) samples (1, 1).
     */
    private final float[] quadVertices = {
            -0.5f, -0.5f, -0.0f, -0.5f, 0.5f, -0.0f,
            0.5f, -0.5f, -0.0f, 0.5f, 0.5f, -0.0f,
    };

    private FloatBuffer vertexBuffer;
    private int vertexHandle;
    private int mvpHandle;
    private int program;
    private boolean initialized;
    private final Map map;
    private final MapPosition matrix;

    private int circleTexture;
    private int dirsTexture;
    private int dirsTextureAlt;
    private int crossTexture;
    private int crossTextureAlt;
    private int penTexture;

    private boolean showBearing;
    private boolean showArrow;
    private boolean showCross;
    private boolean blinking;
    private boolean showTarget;
    private boolean showScale;

    /**
     * heading and crossAngle are the drawn angles in degrees, wrapped by 360 in update when they
     * leave 0 to 360. targetHeading and targetCrossAngle are the goals they ease towards and may
     * lie outside that range.
     */
    private float heading;
    private float targetHeading;
    private float crossAngle;
    private float targetCrossAngle;

    private GeoPoint target = null;

    public LocationRenderer(Map map) {
        this.map = map;
        this.matrix = new MapPosition();

        // By default only the position symbol shows, without blinking.
        setFlags(true, false, false, false);
        setScaleVisible(false);
        setTargetVisible(false);
    }

    private boolean initShaders() {
        String vertexShader = "" +
                "precision mediump float;" +
                "attribute vec3 vertex;" +
                "uniform mat4 u_mvp;" +
                "varying vec2 tex_c;" +
                "void main(){" +
                "   gl_Position = u_mvp * vec4(vertex.xyz, 1.0);" +
                "   tex_c = vertex.xy + vec2(0.5,0.5);" +
                "}";

        String fragmentShader = "" +
            "precision mediump float;" +
            "uniform sampler2D tex;" +
            "varying vec2 tex_c;" +
            "void main() {" +
            "   gl_FragColor = texture2D(tex, tex_c.xy);" +
            "}";

        // A zero program means building the shaders failed. Returning false keeps update from
        // marking the renderer initialized, so it tries again on the next frame.
        int shaderProgram = GLShader.createProgram(vertexShader, fragmentShader);
        if (shaderProgram == 0) {
            AppLog.writeLog("!!!Error compiling shader!!!");
            return false;
        }

        vertexHandle = gl.getAttribLocation(shaderProgram, "vertex");
        mvpHandle = gl.getUniformLocation(shaderProgram, "u_mvp");
        program = shaderProgram;

        // Direct buffer in native byte order, 12 floats of 4 bytes each, because GL reads it from
        // client memory in render.
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        dirsTexture = loadPngTexture("dir_arrow.png");
        crossTexture = loadPngTexture("dir_cross.png");
        circleTexture = loadPngTexture("kringel.png");
        dirsTextureAlt = uploadTexture(MapSymbols.dotImage);
        crossTextureAlt = uploadTexture(MapSymbols.compassImage);
        penTexture = loadSvgTexture("pen.svg");

        return true;
    }

    private int loadSvgTexture(String path) {
        return uploadTexture(IconLoader.loadIcon(IconLoader.theme.boxSmall, BackgroundStyle.PRESET_WHITE_GRADIENT, path));
    }

    private int loadPngTexture(String iconfile) {
        return uploadTexture(IconLoader.loadIconWith(iconfile, true));
    }

    private int uploadTexture(Image image) {
        BitmapSource pixelBuffer = new BitmapSource(image.bitmap);
        int textureID = GLUtils.glGenTextures(1)[0];
        // The texture must be bound here because the filter parameters apply to the currently
        // bound texture; it stays bound after return.
        GLState.bindTex2D(textureID);
        // GL_TEXTURE_2D: GL_TEXTURE_MIN_FILTER / GL_TEXTURE_MAG_FILTER = GL_LINEAR
        gl.texParameterf(3553, 10241, 9729.0f);
        gl.texParameterf(3553, 10240, 9729.0f);
        pixelBuffer.uploadToTexture(false);
        return textureID;
    }

    @Override
    public void render(GLViewport state) {
        GLState.useProgram(program);
        GLState.blend(true);
        // Unbinding the array buffer makes the attribute pointer read the client-side
        // vertexBuffer; stride 12 is one vertex of three floats.
        gl.bindBuffer(34962, 0); // GL_ARRAY_BUFFER
        gl.vertexAttribPointer(vertexHandle, 3, 5126, false, 12, vertexBuffer); // GL_FLOAT
        GLState.enableVertexArrays(vertexHandle, -1);

        // This is the sum of width and height: an 800 by 480 viewport gives 1280 and a
        // referenceSize of about 42.7, which sizes every symbol.
        float heightPixels = state.getWidth() + state.getHeight();
        float referenceSize = heightPixels / 30.0f;
        float aspectRatio = state.getWidth() / state.getHeight(); // width per unit height

        if (showArrow) { // direction arrow
            // multiplyLhs puts each matrix in front, so the quad is scaled, moved referenceSize
            // away from the center, rotated by heading plus 180 degrees and finally projected with
            // viewproj.
            state.mvp.setScale(1.5f * referenceSize, 1.5f * referenceSize, 100);
            GLMatrix transform = new GLMatrix();
            transform.setIdentity();
            transform.setTranslation(0.0f, referenceSize, 0.0f);
            state.mvp.multiplyLhs(transform);

            transform.setIdentity();
            transform.setRotation(this.heading + 180.0f, 0, 0, 1);
            state.mvp.multiplyLhs(transform);

            state.mvp.multiplyLhs(state.viewproj);
            state.mvp.setAsUniform(mvpHandle);
            GLState.bindTex2D(dirsTexture);
            gl.drawArrays(5, 0, 4); // GL_TRIANGLE_STRIP
        }

        if (showCross) { // cross arrow
            state.mvp.setScale(2.0f * referenceSize, 2.0f * referenceSize, 100);
            GLMatrix transform = new GLMatrix();
            transform.setIdentity();
            transform.setTranslation(0.0f, referenceSize, 0.0f);
            state.mvp.multiplyLhs(transform);

            transform.setIdentity();
            // The cross turns the opposite way to the arrow: its angle is subtracted from 180.
            transform.setRotation(180.0f - crossAngle, 0, 0, 1);
            state.mvp.multiplyLhs(transform);

            state.mvp.multiplyLhs(state.viewproj);
            state.mvp.setAsUniform(mvpHandle);
            GLState.bindTex2D(crossTextureAlt);
            gl.drawArrays(5, 0, 4);
        }

        if (showBearing) { // position symbol
            // With neither arrow nor cross shown, the position symbol uses crossTexture at four
            // times the size (0.04 against 0.01).
            boolean friendlyMode = !showArrow && !showCross;
            int roseTexture = (friendlyMode) ? crossTexture : dirsTextureAlt;
            float modeScale = (friendlyMode) ? 0.04f : 0.01f;
            // When blinking, the symbol shows only during the first 500 ms of each wall-clock
            // second.
            boolean blinkVisible = (!blinking || (blinking && System.currentTimeMillis() % 1000 < 500));
            if (blinkVisible) {
                float symbolScale = MapSymbols.symbolSize() * referenceSize * modeScale;
                state.mvp.setScale(symbolScale, symbolScale, 1);
                state.mvp.multiplyLhs(state.viewproj);
                state.mvp.setAsUniform(mvpHandle);
                GLState.bindTex2D(roseTexture);
                gl.drawArrays(5, 0, 4);
            }
        }

        if (showScale) {
            // viewproj is not applied, so this quad goes straight to clip space: y is flipped and
            // stretched by aspectRatio, and the 0.1 shift, applied after scaling, is in clip
            // units.
            float penScale = MapSymbols.symbolSize() * referenceSize * 0.00007f;
            state.mvp.setScale(penScale, -penScale * aspectRatio, 1);
            GLMatrix switchOffset = new GLMatrix();
            switchOffset.setIdentity();
            switchOffset.setTranslation(0.1f, 0.1f, 0.0f);
            state.mvp.multiplyLhs(switchOffset);

            state.mvp.setAsUniform(mvpHandle);
            GLState.bindTex2D(penTexture);
            gl.drawArrays(5, 0, 4);
        }

        if (showTarget && this.target != null) { // selected location
            // multiplyRhs appends each matrix on the right, so the quad is first scaled by 0.15 (y
            // also by aspectRatio) and then moved to the point from toScreenPoint, again without
            // viewproj.
            state.mvp.setScale(1.0f, 1.0f, 1.0f);
            Point map0 = new Point();
            state.toScreenPoint(this.target, map0);
            GLMatrix transform = new GLMatrix();
            transform.setIdentity();
            transform.setTranslation((float) map0.x, (float) map0.y, 0.0f);
            state.mvp.multiplyRhs(transform);

            transform.setIdentity();
            transform.setScale(0.15f, 0.15f * aspectRatio, 1.0f);
            state.mvp.multiplyRhs(transform);
            state.mvp.setAsUniform(mvpHandle);
            GLState.bindTex2D(circleTexture);
            gl.drawArrays(5, 0, 4);
        }

        GLUtils.checkGlError("...");
    }

    @Override
    public void update(GLViewport state) {
        if (!initialized) {
            if (!initShaders()) return;

            initialized = true;
            matrix.copy(state.pos);
            uploadVertices();
        }
        // Each frame keeps 80 percent of the old angle, so going from 0 towards 100 the heading
        // reads 20, 36, 48.8 and so on. Shifting both values by 360 on a wrap keeps their
        // difference, so the easing goes on undisturbed.
        this.heading = 0.80f * this.heading + 0.2f * this.targetHeading;
        if (this.heading > 360.0f) {
            this.heading -= 360.0f;
            this.targetHeading -= 360.0f;
        }
        if (this.heading < 0.0f) {
            this.heading += 360.0f;
            this.targetHeading += 360.0f;
        }
        this.crossAngle = 0.80f * this.crossAngle + 0.2f * this.targetCrossAngle;
        if (this.crossAngle > 360.0f) {
            this.crossAngle -= 360.0f;
            this.targetCrossAngle -= 360.0f;
        }
        if (this.crossAngle < 0.0f) {
            this.crossAngle += 360.0f;
            this.targetCrossAngle += 360.0f;
        }
    }

    protected void uploadVertices() {
        ((Buffer) vertexBuffer).clear();
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).flip();
        // Marks the layer ready for drawing, which happens only after shaders, textures and
        // vertices exist.
        setReady(true);
    }

    public void setMode(boolean bearing, boolean arrow) {
        // Also turns off the cross arrow and blinking.
        setFlags(bearing, arrow, false, false);
    }

    public void setFlags(boolean bearing, boolean arrow, boolean cross, boolean blinking) {
        this.showBearing = bearing;
        this.showArrow = arrow;
        this.showCross = cross;
        this.blinking = blinking;
    }

    public void setTargetVisible(boolean target) {
        this.showTarget = target;
    }

    public void setScaleVisible(boolean showScale) {
        this.showScale = showScale;
    }

    public void setTargetHeading(float heading) {
        float currentHeading = this.heading;
        // Picks the equivalent target nearest the current heading, so easing takes the short way
        // round. Current 350 and new 10 give inc -340, corrected to 20, so the target becomes 370.
        // Current 10 and new 350 give a target of -10.
        float inc = heading - currentHeading;
        if (inc > 180.0f) {
            inc = -(360.0f - inc);
        } else if (inc < -180.0f) {
            inc += 360.0f;
        }
        this.targetHeading = currentHeading + inc;
    }

    public void setTarget(GeoPoint target) {
        this.target = target;
    }
}
