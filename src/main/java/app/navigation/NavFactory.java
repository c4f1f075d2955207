package app.navigation;

import app.geo2.Coordinate;

/**
 * Checks arrival at a coordinate and gives the root point.
 */
public interface NavFactory {
    ArrivalState checkArrival(Coordinate coordinate);

    NavPoint getRootPoint();
}
