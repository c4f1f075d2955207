// Stand-in for the MapLibre/Mapbox Android map SDK's PropertyFactory (obfuscated method names): not the real class; makes PropertyValues with the style-spec property names.
package com.mapbox.mapboxsdk.style.layers;

public final class PropertyFactory {

    private PropertyFactory() {
    }

    // circleColor(int)
    public static PropertyValue<Integer> a(int color) {
        return new PropertyValue<>("circle-color", color);
    }

    // circleRadius(Float)
    public static PropertyValue<Float> b(Float radius) {
        return new PropertyValue<>("circle-radius", radius);
    }

    // circleStrokeColor(int)
    public static PropertyValue<Integer> c(int color) {
        return new PropertyValue<>("circle-stroke-color", color);
    }

    // circleStrokeWidth(Float)
    public static PropertyValue<Float> d(Float width) {
        return new PropertyValue<>("circle-stroke-width", width);
    }

    // iconAllowOverlap(Boolean)
    public static PropertyValue<Boolean> e(Boolean allowOverlap) {
        return new PropertyValue<>("icon-allow-overlap", allowOverlap);
    }

    // iconAnchor(String)
    public static PropertyValue<String> f(String anchor) {
        return new PropertyValue<>("icon-anchor", anchor);
    }

    // iconImage(String)
    public static PropertyValue<String> g(String image) {
        return new PropertyValue<>("icon-image", image);
    }

    // iconSize(Float)
    public static PropertyValue<Float> h(Float size) {
        return new PropertyValue<>("icon-size", size);
    }

    // lineCap(String)
    public static PropertyValue<String> i(String cap) {
        return new PropertyValue<>("line-cap", cap);
    }

    // lineColor(int)
    public static PropertyValue<Integer> j(int color) {
        return new PropertyValue<>("line-color", color);
    }

    // lineDasharray(Float[])
    public static PropertyValue<Float[]> k(Float[] dashArray) {
        return new PropertyValue<>("line-dasharray", dashArray);
    }

    // lineJoin(String)
    public static PropertyValue<String> l(String join) {
        return new PropertyValue<>("line-join", join);
    }

    // lineWidth(Float)
    public static PropertyValue<Float> m(Float width) {
        return new PropertyValue<>("line-width", width);
    }

    // symbolPlacement(String)
    public static PropertyValue<String> n(String placement) {
        return new PropertyValue<>("symbol-placement", placement);
    }
}
