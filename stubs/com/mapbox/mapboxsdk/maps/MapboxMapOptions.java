// Stand-in for the MapLibre/Mapbox Android map SDK's MapboxMapOptions: not the real class; stores the options the project sets.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapboxMapOptions {

    // Values of the obfuscated setters m0(boolean), A(int) (probably the foreground load colour) and d(boolean).
    boolean m0Option;
    int foregroundLoadColor;
    boolean dOption;

    public MapboxMapOptions() {
    }

    // The stand-in reads no attributes: it returns default options.
    public static MapboxMapOptions createFromAttributes(Context context, AttributeSet attrs) {
        return new MapboxMapOptions();
    }

    public MapboxMapOptions m0(boolean value) {
        m0Option = value;
        return this;
    }

    public MapboxMapOptions A(int color) {
        foregroundLoadColor = color;
        return this;
    }

    public MapboxMapOptions d(boolean value) {
        dOption = value;
        return this;
    }
}
