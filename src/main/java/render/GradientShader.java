/*
 * A ShaderPaint backed by a LinearGradient built once in the constructor. setMatrix applies a
 * TransformMatrix as the gradient's local matrix.
 */
package render;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientShader extends ShaderPaint {

    private LinearGradient gradient;

    public GradientShader(float x0, float y0, float x1, float y1, int[] color, float[] position) {
        // CLAMP extends the end colors beyond the two endpoints.
        this.gradient = new LinearGradient(x0, y0, x1, y1,color , position, Shader.TileMode.CLAMP);
    }

    @Override
    public Shader getShader(){
        if (this.gradient == null) return null;
        return gradient;
    }


    public void setMatrix(TransformMatrix tm) {
        this.gradient.setLocalMatrix(tm.getMatrix());
    }
}
