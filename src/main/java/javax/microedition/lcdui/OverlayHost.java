/*
 * Places a lazily created AnimatedContainer over the current screen layout, padding and animating
 * it according to ViewOptions. The static helpers route a Displayable by its visualisation mode:
 * applyVisualisation shows the form, and resetVisualisation undoes it for the same mode.
 * showOverlay styles the content view, positions the container and attaches it to the current
 * FrameLayout. showOverlayAt turns a y position into scale-mode options and delegates to
 * showOverlay.
 */
package javax.microedition.lcdui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.core.ViewOptions;
import app.menu.PointerEvent;
import app.menu.TaggedItem;
import app.ui.Visualisation;
import app.ui.VisualisationUtil;
import app.ui.Widget;

import javax.microedition.midlet.MIDlet;

public class OverlayHost {
	final private View contentView;
	private AnimatedContainer overlay;

	public OverlayHost(View v)
	{
		contentView = v;
	}

	/**
	 * A content view that is not an Android View becomes null, so showOverlay then skips the
	 * background and margins.
	 */
	public OverlayHost(Displayable owner)
    {
		this( owner.getContentView() instanceof View ? (View)owner.getContentView() : null);
    }

	/**
	 * Undoes applyVisualisation for the matching mode; any other mode does nothing.
	 */
	public static void resetVisualisation( Displayable form )
	{
        Visualisation current = form.getVisualisationMode();
        if(  current == null || current.isSameAs( Visualisation.NONE))
        {
            form.onResume();
            return;
        }

        if( current.isSameAs( Visualisation.DISPLAY_AS_WIDGET ))
        {
            Widget widget = form.getWidget();
            if( widget != null )
            {
                widget.removeFromDisplay();
            }
            return;
        }
        if( current.isSameAs( Visualisation.TRANSPARENT_OVERLAY))
        {
            form.dismiss2();
            return;
        }
    }

    /**
     * A missing or NONE mode simply refreshes the form; the overlay mode takes its image and index
     * from the click event.
     */
    public static void applyVisualisation(Displayable form, PointerEvent afterClick )
    {
        Visualisation current = form.getVisualisationMode();
        if(  current == null || current.isSameAs( Visualisation.NONE))
        {
            form.refreshView();
            return;
        }

        if( current.isSameAs( Visualisation.DISPLAY_AS_WIDGET ))
        {
            Widget widget = form.getWidget();
            if( widget != null )
            {
                widget.showModal();
            }
            return;
        }
        if( current.isSameAs( Visualisation.TRANSPARENT_OVERLAY))
        {
            form.showOver( TaggedItem.imageOf(afterClick), TaggedItem.indexOf( afterClick ), VisualisationUtil.getOverlayShift( current ));
            return;
        }
    }
	/**
	 * Created once and reused, so its padding and animations are overwritten on every showOverlay.
	 */
	public AnimatedContainer getOverlay(){
		if( overlay == null ){
			overlay = new AnimatedContainer(contentView);
			overlay.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT ));
		}
		return overlay;
	}

	/**
	 * Detaches the container but keeps it for the next showOverlay.
	 */
	public void hideOverlay()
	{
		if( overlay != null )
		{
			overlay.removeFromParent ();
		}
	}

	/**
	 * The background uses the selected colour when one is set, otherwise a colour chosen by
	 * whether the options are animated. Without options a default colour is used.
	 */
	public void showOverlay( ViewOptions opt) {
		if(contentView != null) {
			if (opt != null) {
				if (opt.getSelectedId() != null) {
					contentView.setBackgroundColor(opt.getSelectedId());
				} else {
					if (opt.isAnimated()) {
						contentView.setBackgroundColor(0xFFFFFFFF);
					} else {
						contentView.setBackgroundColor(0xd0ffffff);
					}
				}
			} else {
				contentView.setBackgroundColor(0xd0ffffff);
			}

			ViewGroup.MarginLayoutParams param =
					(ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
			// Margins are changed only when the view already has layout params and options are
			// given: spacingX on the left, spacingY on the right.
			if (param != null && opt != null) {
				param.setMargins(opt.getSpacingX(), 0, opt.getSpacingY(), 0);
			}
		}

		// pad only the visible part of the screen
		View current = DisplayManager.instance.currentView;
		// Padding and animation need both options and a FrameLayout as the current view.
		FrameLayout canvasView = null;
		if( current instanceof FrameLayout )
		{
			canvasView = (FrameLayout)current;
		}

		AnimatedContainer v = getOverlay();
		if( opt == null || canvasView == null )
		{
			// without options or a canvas there is nothing to pad or animate
		}
		else if( opt.getMode() == ViewOptions.TransformMode.ScaleFromTopLeft
			|| opt.getMode() == ViewOptions.TransformMode.ShiftFromTop )
			{
				// Top padding is the maximum. Bottom padding is half the space left below it: a
				// screen width of 1080, canvas Y of 100 and maximum of 300 give 340. A positive
				// height replaces this with the full remainder minus that height and 10 dp,
				// clamped to 0.
				float textY = canvasView.getY();
				int bottomHeight = (MIDlet.getScreenWidth() - (int)textY - opt.getMaximum() )/2;
				if( opt.getHeight() > 0 )
				{
					bottomHeight = MIDlet.getScreenWidth() - opt.getMaximum() - (int)textY - opt.getHeight() - MIDlet.dpToPx( 10 );
				}
				if( bottomHeight < 0 )
				{
					bottomHeight = 0;
				}
				v.setPadding(0, opt.getMaximum(), 0, bottomHeight);
				v.setAnimations( TransitionAnimations.createScaleAnimations());
			}
		else {
			// Slide mode moves the container down to canvas height minus options height minus
			// minimum, plus the status bar: 1600 - 400 - 50 + 60 = 1210.
			int callerHeight = canvasView.getHeight() - opt.getHeight() - opt.getMinimum() + MIDlet.statusBarHeight;
			v.setTranslationY( callerHeight );
			v.setPadding(opt.getSpacingX(), 0, opt.getSpacingY(), opt.getMinimum());
			v.setAnimations( TransitionAnimations.createSlideAnimations( opt.getHeight()));
		}

		// The container is added only when it has no parent, so repeated calls restyle it without
		// adding it twice.
		if( canvasView != null && v.getParent() == null ) {
			canvasView.addView( v );
		}
	}

    @SuppressLint("NewApi")
    public void showOverlayAt( Displayable owner, int y, ViewOptions options )
    {
        // Only a Canvas owner adds its parent group's Y, so y is taken relative to the canvas.
        int canvasY = 0;
        if( owner instanceof Canvas )
        {
            ViewParent parent = ((Canvas) owner).getParent();
            if( parent instanceof  ViewGroup )
            {
                canvasY = (int)((ViewGroup)parent).getY();
            }
        }

        // Scale mode with y plus that offset as the maximum, which becomes the overlay's top
        // padding; only the height is copied from the caller's options.
        ViewOptions opt = new ViewOptions( ViewOptions.TransformMode.ScaleFromTopLeft ).setMaximum( y + canvasY  );
        if( options != null )
        {
            opt.setHeight( options.getHeight() );
        }
        showOverlay( opt );
    }
}
