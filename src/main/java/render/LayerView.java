/*
 * Places a Layer2 view inside a FrameLayout and answers each Layer2 query by forwarding it to that
 * view.
 */
package render;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.ui.Layer2;

public class LayerView extends FrameLayout implements Layer2 {

    private final Layer2 delegate;

    public LayerView(Context context, Layer2 delegate) {
        super(context);
        this.delegate = delegate;
        // The cast requires the delegate to be a View, otherwise construction throws
        // ClassCastException.
        addView((View) delegate);
    }


    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public int getLayerZPosition() {
        return delegate.getLayerZPosition();
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }
}
