/*
 * Gives Android Drawable subclasses default behaviour: alpha changes are ignored, the color filter
 * is only stored and handed back, and the drawable always reports itself as opaque.
 */
package javax.microedition.lcdui;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class BaseDrawable extends Drawable
{

    private ColorFilter colorFilter;

    /**
     * Its newDrawable returns the wrapped instance itself rather than a copy, so every drawable
     * obtained from this state is that same object.
     */
    static class DrawableState extends ConstantState
    {

        Drawable drawable;
 
        public DrawableState(Drawable drawable)
        {
            this.drawable = drawable;
        }

        @Override
        public int getChangingConfigurations()
        {
            return 0;
        }

        @Override
        public Drawable newDrawable()
        {
            return drawable;
        }

    }

    @Override
    public void setAlpha(int alpha)
    {
    }



    @Override
    public void setColorFilter(ColorFilter cf)
    {
        this.colorFilter = cf;
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.OPAQUE;
    }

    @Override
    public ColorFilter getColorFilter()
    {
        return colorFilter;
    }

    @Override
    public ConstantState getConstantState ()
    {
        return new DrawableState(this);
    }

}
