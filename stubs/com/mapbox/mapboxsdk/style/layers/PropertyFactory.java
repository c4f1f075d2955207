// Stand-in for the MapLibre/Mapbox Android map SDK's PropertyFactory: not the real class; makes PropertyValues with the style-spec property names.
package com.mapbox.mapboxsdk.style.layers;

/**
 * Colours stay ints here, so circleColor, circleStrokeColor and lineColor give
 * PropertyValue<Integer>. MapLibre turns an int colour into an rgba string and returns
 * PropertyValue<String>. MapLibre also makes paint and layout subclasses of PropertyValue, which
 * this stub does not.
 */
public final class PropertyFactory {

    private PropertyFactory() {
    }

    public static PropertyValue<Integer> circleColor(int color) {
        return new PropertyValue<>("circle-color", color);
    }

    public static PropertyValue<Float> circleRadius(Float radius) {
        return new PropertyValue<>("circle-radius", radius);
    }

    public static PropertyValue<Integer> circleStrokeColor(int color) {
        return new PropertyValue<>("circle-stroke-color", color);
    }

    public static PropertyValue<Float> circleStrokeWidth(Float width) {
        return new PropertyValue<>("circle-stroke-width", width);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean allowOverlap) {
        return new PropertyValue<>("icon-allow-overlap", allowOverlap);
    }

    public static PropertyValue<String> iconAnchor(String anchor) {
        return new PropertyValue<>("icon-anchor", anchor);
    }

    public static PropertyValue<String> iconImage(String image) {
        return new PropertyValue<>("icon-image", image);
    }

    public static PropertyValue<Float> iconSize(Float size) {
        return new PropertyValue<>("icon-size", size);
    }

    public static PropertyValue<String> lineCap(String cap) {
        return new PropertyValue<>("line-cap", cap);
    }

    public static PropertyValue<Integer> lineColor(int color) {
        return new PropertyValue<>("line-color", color);
    }

    public static PropertyValue<Float[]> lineDasharray(Float[] dashArray) {
        return new PropertyValue<>("line-dasharray", dashArray);
    }

    public static PropertyValue<String> lineJoin(String join) {
        return new PropertyValue<>("line-join", join);
    }

    public static PropertyValue<Float> lineWidth(Float width) {
        return new PropertyValue<>("line-width", width);
    }

    public static PropertyValue<String> symbolPlacement(String placement) {
        return new PropertyValue<>("symbol-placement", placement);
    }
}
