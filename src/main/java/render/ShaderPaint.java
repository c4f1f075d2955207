package render;

import android.graphics.Shader;

/**
 * A paint source for Graphics.applyShader: applying one switches the graphics to FILL style and, when
 * getShader() gives a shader, paints with it. This base supplies no shader of its own, so applying
 * it keeps the paint's current shader; subclasses such as GradientShader supply one.
 */
public class ShaderPaint {

    /**
     * @return the shader to paint with, or null when this source has none
     */
    public Shader getShader() {
        return null;
    }
}
