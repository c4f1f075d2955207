package app.navigation;

import app.geo2.Coordinate;

/**
 * Creates navigation targets from coordinates and gives the root point.
 */
public interface NavFactory {
    ArrivalState createNavPoint(Coordinate coordinate);

    NavPoint getRootPoint();
}
