/*
 * Overlays two image toggle buttons, up and down, at the bottom right of the screen to step a
 * split mode between 0 and 2. The mode lives in a static field shared by every instance and read
 * by ContentPanel.getVisibleMode. Each click plays a sound, moves the mode by one within that
 * range and passes it to onModeChanged. setVisibleMode shows the down button at 0, both buttons at
 * 1 and the up button at 2, while pinned caps the mode at 1; qualifying size changes reposition
 * both buttons.
 */
package app.ui2;

import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.core.ImageSpec;

import javax.microedition.lcdui.ImageToggleButton;
import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

public class SplitLayout extends RelativeLayout {
    private static final ImageSpec spec = AppBootstrap.getHandler().getSkin().buttonImage;
    private static final BackgroundStyle background = BackgroundStyle.PRESET_SMALL_GRADIENT_ALT;
    private final ImageToggleButton upButton;
    private final ImageToggleButton downButton;
    public boolean pinned;
    private final int buttonHeight;
    private final int buttonWidth;
    /**
     * The buttons are square, with a side equal to the skin button image width.
     */
    private static final int margin = spec.width;

    public static int getVisibleMode() {
        return visibleMode;
    }

    /**
     * Static, so it starts at 0 and is shared by every SplitLayout and by
     * ContentPanel.getVisibleMode.
     */
    private static int visibleMode;

    public SplitLayout() {
        super(MIDlet.getContext());

        Display d = DisplayManager.getDisplay(
                (MIDlet)MIDlet.getContext()).display;
        // Usable height excludes MIDlet.statusBarHeight, so the buttons sit above that strip.
        int height =  d.getHeight() - MIDlet.statusBarHeight;
        int width =  d.getWidth();

        upButton = new ImageToggleButton("splitvert_up.svg",
                "splitvert_up.svg",spec,background) {
            @Override
            public void onClick() {
                MIDlet.playClickSound();
                // Clamped: pressing up at mode 0 leaves it at 0, but onModeChanged is still
                // called.
                if (visibleMode > 0)
                    visibleMode--;
                onModeChanged(visibleMode);
            }
        };

        downButton = new ImageToggleButton("splitvert_down.svg",
                "splitvert_down.svg",spec,background) {
            @Override
            public void onClick() {
                MIDlet.playClickSound();
                if (visibleMode < 2)
                    visibleMode++;
                onModeChanged(visibleMode);
            }
        };
        buttonHeight = buttonWidth = margin;
        // Forces an initial layout with equal old and new sizes; the condition there only passes
        // for such a call when the navigation bar height is 0; oldHeight equal to height keeps the mode unchanged.
        onSizeChanged(width, height, width, height);
    }

    /**
     * Reapplies the current mode, so a change to pinned takes effect.
     */
    public void refresh(){
        setVisibleMode(visibleMode);
    }

    public void setVisibleMode(int newMode) {
        // With pinned set, a request for 1 or 2 stores 1 but shows only the up button, the same
        // buttons as mode 2.
        if(pinned && (newMode == 2 || newMode == 1))
        {
            upButton.getView().setVisibility(View.VISIBLE);
            downButton.getView().setVisibility(View.INVISIBLE);
            visibleMode = 1;
        } else {
            visibleMode = newMode;
            // Any other value is stored without changing which buttons are visible.
            switch (newMode) {
                case 0:
                    upButton.getView().setVisibility(View.INVISIBLE);
                    downButton.getView().setVisibility(View.VISIBLE);
                    break;
                case 1:
                    upButton.getView().setVisibility(View.VISIBLE);
                    downButton.getView().setVisibility(View.VISIBLE);
                    break;
                case 2:
                    upButton.getView().setVisibility(View.VISIBLE);
                    downButton.getView().setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Calling this base version throws NullPointerException, and both buttons call it on every
     * click, so a working instance overrides it.
     */
    public void onModeChanged(int newMode) {
        // No base implementation.
        throw null;
    }

    @Override
    public void onSizeChanged(final int newWidth, final int newHeight,
                              final int oldWidth, final int oldHeight) {
        // Runs later on the UI thread; the size values are final so the Runnable can read them.
        post(new Runnable() {
            @Override
            public void run() {
                // Relayouts when both dimensions change, or when either changes by exactly
                // MIDlet.navigationBarHeight; a single dimension changing by another amount is ignored.
                if (newHeight != oldHeight && newWidth != oldWidth ||
                        ((newHeight - MIDlet.navigationBarHeight == oldHeight
                                || newHeight + MIDlet.navigationBarHeight ==
                                oldHeight) ||
                                (newWidth - MIDlet.navigationBarHeight ==
                                        oldWidth ||  newWidth +
                                        MIDlet.navigationBarHeight ==
                                        oldWidth))) {
                    // For example, with navigationBarHeight 48, a height change from 1000 to 952
                    // at the same width qualifies, but 1000 to 900 does not.
                    removeView(upButton.getView());
                    removeView(downButton.getView());
                    // With a button side of 60, gapi is 18. For height 1000 and width 600 the up
                    // button sits at left 534 and top 898, and the down button at top 955 with a
                    // bottom margin of −23, so the two overlap by 3 px.
                    int gapi = 3 * (buttonHeight) / 10;
                    RelativeLayout.LayoutParams rlp2 =
                            new RelativeLayout.LayoutParams(buttonWidth,
                                    buttonHeight);
                    rlp2.leftMargin = newWidth - buttonWidth - 6;
                    rlp2.topMargin = newHeight - 2 * buttonHeight + gapi;
                    addView(upButton.getView(), rlp2);
                    rlp2 = new RelativeLayout.LayoutParams(buttonWidth,
                            buttonHeight);
                    rlp2.leftMargin = newWidth - buttonWidth - 6;
                    rlp2.topMargin = newHeight - buttonHeight + gapi - 3;
                    rlp2.bottomMargin = -buttonHeight / 3 - 3;
                    addView(downButton.getView(), rlp2);
                    // Android reports an old size of 0 by 0 on the first layout, so that pass
                    // places the buttons without resetting the mode; later qualifying changes
                    // return to mode 0.
                    if (oldHeight != 0 && oldWidth != 0)
                        setVisibleMode(0);
                }
            }
        });
    }
}
