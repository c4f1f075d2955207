package colors;

import app.map4.MapSymbols;

/**
 * Hands out the track colours of MapSymbols.trackColor in turn, so that tracks opened one after
 * another are drawn in the next colour; after the last colour it starts again with the first.
 */
public class TrackColors {

    /** Index of the colour that next returns. */
    private static int nextIndex;

    /**
     * Returns the next track colour and moves on to the one after it.
     */
    public static synchronized int next() {
        int[] colors = MapSymbols.trackColor;
        if (nextIndex >= colors.length) {
            nextIndex = 0;
        }
        return colors[nextIndex++];
    }

    /**
     * Starts the colour sequence again with the first colour.
     */
    public static synchronized void reset() {
        nextIndex = 0;
    }
}
