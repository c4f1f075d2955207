// Stand-in for the MapLibre/Mapbox Android map SDK's MapboxMap (obfuscated name o_2): not the real renderer; all behaviour lives in the MapboxMap stand-in it extends.
package com.mapbox.mapboxsdk.maps;

public class o_2 extends MapboxMap {
    public o_2() {
    }
}
