/*
 * Pairs the criteria of a search with the tracks it found. When the criteria have a location, it
 * also records the greatest distance from there to any track that has a geo point.
 */
package location.nav;

import app.core.ObjectList;
import app.geo2.Coordinate;
import app.icons.SearchCriteria;
import app.tour2.TrackInfo;

/**
* Result type for tour searches
*/

public class SearchResult {

   private SearchCriteria settings;
   private ObjectList <TrackInfo> tours;
   private double maxDistance;


   public SearchResult (SearchCriteria s, ObjectList <TrackInfo> l) {
      settings = s;
      tours = l;

      if (tours != null) {
         Coordinate loc = s.getLocation ();
         if (loc != null) {
            // Tracks without a geo point are skipped; if none has one, maxDistance stays at
            // Double.MIN_VALUE.
            double maxdist = Double.MIN_VALUE;
            for (TrackInfo ti : tours) {
               if (ti.geoPoint == null) continue;
               double dist = loc.distanceTo (ti.geoPoint);
               if (dist > maxdist) maxdist = dist;
            }
            maxDistance = maxdist;
         }
      }
   }





   public Coordinate getLocation () {
      return new Coordinate (settings.getLocation ());
   }




   public SearchCriteria getSettings () { return settings; }

   public ObjectList <TrackInfo> getTours () { return tours; }

}
