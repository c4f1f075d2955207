// Stand-in for the MapLibre/Mapbox Android map SDK's MapboxMapOptions (obfuscated name p_2): not the real class; holds the option values, set through the MapboxMapOptions stand-in.
package com.mapbox.mapboxsdk.maps;

public class p_2 {
    // Values of the obfuscated setters m0(boolean), A(int) (probably the foreground load colour) and d(boolean).
    boolean m0Option;
    int foregroundLoadColor;
    boolean dOption;

    p_2() {
    }
}
