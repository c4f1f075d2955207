/*
 * Filters and orders tracks for the search providers. matches tests one track against the criteria
 * and is applied by the directory and PK searches, sortResults orders a merged result list in
 * place by the criteria's sort label, and findFirst runs a one-result search for a single tour id.
 * The comparators are shared static instances that read TrackInfo fields directly.
 */
package location.nav;

import activity.ActivityType;
import activity.CodedLabel;
import activity.CodedMode;
import activity.CodedOption;
import activity.CodedRadius;
import activity.ToggleOption;
import app.core.Comparison;
import app.core.ObjectList;
import app.geo2.Coordinate;
import app.icons.SearchCriteria;
import app.search.SearchOptions;
import app.tour2.TrackInfo;

import java.io.IOException;

/**
* Helper class for search operations
*/

public final class SearchUtil {


   private static Comparison byDistance = new Comparison () {
      @Override
      public int compare (Object o1, Object o2) {
         TrackInfo t1 = (TrackInfo) o1;
         TrackInfo t2 = (TrackInfo) o2;
         return Double.compare (t1.distance, t2.distance);
      }
   };

   private static Comparison byTitle = new Comparison () {
      @Override
      public int compare (Object o1, Object o2) {
         TrackInfo t1 = (TrackInfo) o1;
         TrackInfo t2 = (TrackInfo) o2;
         return t1.trackId.compareTo (t2.trackId);
      }
   };

   private static Comparison byDuration = new Comparison () {
      @Override
      public int compare (Object o1, Object o2) {
         TrackInfo t1 = (TrackInfo) o1;
         TrackInfo t2 = (TrackInfo) o2;
         return t1.difficulty - t2.difficulty;
      }
   };

   private static Comparison byPopularity = new Comparison () {
      @Override
      public int compare (Object o1, Object o2) {
         TrackInfo t1 = (TrackInfo) o1;
         TrackInfo t2 = (TrackInfo) o2;
         return t1.heightMeters - t2.heightMeters;
      }
   };

   private static Comparison byRating = new Comparison () {
      @Override
      public int compare (Object o1, Object o2) {
         TrackInfo t1 = (TrackInfo) o1;
         TrackInfo t2 = (TrackInfo) o2;
         // The operands are reversed, so higher altitudeClass values sort first.
         return t2.altitudeClass - t1.altitudeClass;
      }
   };





   public static ObjectList <TrackInfo> sortResults (ObjectList <TrackInfo> tours, SearchCriteria cr) {
      if (tours == null) return null;
      // Sorts in place and returns the same list; the first four labels each pick a field
      // comparator, and any other label sorts by distance.
      if (cr.sort == CodedLabel.first) tours.sort (byTitle);
      else if (cr.sort == CodedLabel.second) tours.sort (byDuration);
      else if (cr.sort == CodedLabel.third) tours.sort (byPopularity);
      else if (cr.sort == CodedLabel.fourth) tours.sort (byRating);
      else {
         // Distances must be computed from the criteria location first, since byDistance only
         // reads the stored distance field.
         Coordinate metric = cr.getLocation ();
         for (TrackInfo ti : tours) {
            ti.computeDistance (metric);
         }
         tours.sort (byDistance);
      }

      return tours;
   }





   public static boolean matches (TrackInfo ti, SearchCriteria cr) {

      if (cr.mode == ToggleOption.enabled) {
         // In name mode the location name must occur in trackId, ignoring case, and the radius is
         // not checked.
         if (ti.trackId.toLowerCase ().indexOf (cr.getLocationName ().toLowerCase ()) == -1) return false;
      }
      else {
         if (cr.distance != CodedRadius.zero) {
            if (ti.geoPoint != null) {
               Coordinate loc = cr.getLocation ();
               if (loc != null) {
                  double dist = loc.distanceTo (ti.geoPoint);
                  // Meters are truncated to whole kilometers, so 20,999 m gives 20 and passes a
                  // radius code of 20, while 21,000 m fails. Tracks without a geo point, or
                  // criteria without a location, pass.
                  int kdist = (int) (dist / 1000);
                  if (kdist > cr.distance.getCode ()) return false;
               }
            }
         }
      }

      int mask = ActivityType.combineMasks (cr.types);
      // A zero mask means no activity types were chosen; otherwise the track's gradeBit must share
      // a bit with the mask.
      if (mask != 0) {
         if ((mask & ti.gradeBit) == 0) return false;
      }

      CodedOption co = cr.difficulty;
      // The difficulty and duration codes act as inclusive upper bounds.
      if (co != CodedOption.none) {
         if (ti.difficulty > co.getCode ()) return false;
      }

      CodedMode cm = cr.duration;
      if (cm != CodedMode.none) {
         if (ti.durationMinutes > cm.getCode ()) return false;
      }

      if (cr.getTourId () != null) {
         // A tour id filter needs an exact match with the track's gpxPath.
         if (cr.getTourId ().equals (ti.gpxPath) == false) return false;
      }

      return true;
   }





   public static TrackInfo findFirst (SearchProvider sp, String id, boolean offline) throws IOException {

      // Besides the id, the criteria ask for at most one tour within the twenty radius and never
      // search the PK archive.
      SearchCriteria cr = new SearchCriteria ();
      cr.setTourId (id);
      cr.distance = CodedRadius.twenty;
      cr.limit = 1;
      cr.source = new SearchOptions ();
      // Passing offline=true turns the offline directory search on.
      cr.source.setSearchOffline (offline);
      cr.source.setSearchPk2 (false);

      SearchResult sr = sp.search (cr);
      if (sr != null && sr.getTours () != null && sr.getTours ().size () > 0) return (TrackInfo) sr.getTours ().get (0);
      return null;
   }


}
