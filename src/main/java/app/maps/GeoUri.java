/*
 * Parses geo URIs in two forms. With the placeholder position geo:0,0, the coordinates and an
 * optional label come from the q parameter. Otherwise the coordinates follow the geo: prefix and q
 * holds the label.
 */
package app.maps;

import app.core.TextUtils2;

import app.geo2.Coordinate;

import shared.onyx.lang.StringTable;

/**
 *  GeoUri - parses a "geo" MapUrl into latitude, longitude and an optional label
 */
public class GeoUri {

    private double latitude;
    private double longitude;
    private String label;

    public GeoUri(MapUrl src) {
        String schemeSpecificPart = src.getQuery();
        if (schemeSpecificPart.startsWith("geo://")) {
            schemeSpecificPart = schemeSpecificPart.replace("geo://", "geo:");
        }
        if (!"geo".equals(src.getBaseUrl())) {
            throw new RuntimeException("Invalid protocol '" + src.getBaseUrl() + "', '" + "geo" + "' expected!");
        }
        if ("geo:0,0".equals(schemeSpecificPart)) {
            String qsValue = src.getParams().getString("q");
            if (qsValue == null) {
                throw new RuntimeException("Parameter 'q' missing!");
            }
            // The q value is split on commas and parentheses, so q=48.2,16.3(Home) gives latitude
            // 48.2, longitude 16.3 and label Home.
            String[] tok = TextUtils2.tokenize(qsValue, new char[]{',', '(', ')'});
            if (tok.length < 2) {
                throw new InvalidGeoUriException(src);
            }
            // Double.valueOf throws NumberFormatException for a non-numeric coordinate.
            latitude = Double.valueOf(tok[0]);
            longitude = Double.valueOf(tok[1]);
            label = tok.length > 2 ? tok[2] : null;
        } else {
            // Dropping the four-character geo: prefix turns geo:48.2,16.3 into 48.2 and 16.3; with
            // fewer than two parts the constructor returns and leaves the point at 0,0 with no
            // label.
            String[] tok = schemeSpecificPart.substring(4).split(",");
            if (tok.length < 2) {
                return;
            } else {
                latitude = Double.valueOf(tok[0]);
                longitude = Double.valueOf(tok[1]);
            }
            label = src.getParams().getString("q");
        }
    }

    public String getLabel() {
        return label;
    }

    public Coordinate getPoint() {
        return new Coordinate(latitude, longitude, 0f);
    }

    public class InvalidGeoUriException extends RuntimeException {
        private InvalidGeoUriException(MapUrl mapSource) {
            super(StringTable.urlNoCoordinates+ " '" + mapSource.getUrl() + "'");
        }


    }
}
