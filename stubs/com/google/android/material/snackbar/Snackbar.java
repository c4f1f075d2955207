// Stand-in for Material's Snackbar: a plain layout shown at the bottom of the nearest content frame.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * No animation and no swipe-to-dismiss: show() adds the layout to the activity content frame
 * above the anchor, else the closest FrameLayout, else the root view; dismiss() removes it again.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final SnackbarLayout layout;
    private final Runnable timeout = this::dismiss;
    private int duration;
    private int animationMode;

    private Snackbar(ViewGroup parent, SnackbarLayout layout) {
        this.parent = parent;
        this.layout = layout;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        SnackbarLayout layout = new SnackbarLayout(view.getContext());
        TextView message = new TextView(view.getContext());
        message.setText(text);
        layout.addView(message);
        Snackbar snackbar = new Snackbar(parent, layout);
        snackbar.duration = duration;
        return snackbar;
    }

    /**
     * Unlike Material, which returns the first CoordinatorLayout it meets, this stub looks only
     * for FrameLayouts; with none above the view it falls back to the root view, where Material's
     * make throws.
     */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        Object current = view;
        while (current instanceof View) {
            if (current instanceof FrameLayout) {
                if (((View) current).getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                if (fallback == null) {
                    fallback = (ViewGroup) current;
                }
            }
            current = ((View) current).getParent();
        }
        if (fallback == null && view.getRootView() instanceof ViewGroup) {
            return (ViewGroup) view.getRootView();
        }
        return fallback;
    }

    /** Recorded only, this stand-in does not animate. */
    public Snackbar setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
        return this;
    }

    public View getView() {
        return layout;
    }

    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Material queues snackbars so that a new one replaces the one shown; here each shows on its
     * own, alongside any other.
     */
    public void show() {
        if (layout.getParent() == null) {
            parent.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        layout.removeCallbacks(timeout);
        long millis = duration == LENGTH_LONG ? 2750 : duration == LENGTH_SHORT ? 1500 : duration;
        if (millis > 0) {
            layout.postDelayed(timeout, millis);
        }
    }

    public void dismiss() {
        layout.removeCallbacks(timeout);
        ViewParent current = layout.getParent();
        if (current instanceof ViewGroup) {
            ((ViewGroup) current).removeView(layout);
        }
    }

    public static class SnackbarLayout extends FrameLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }
    }
}
