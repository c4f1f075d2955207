/*
 * Keyed record value, doubly linked into a store's loaded chain.
 */
package app.filestore;

import waypoint.DbLocation;

public class Record extends DbLocation
{
   Record next, prev;

   public Record(String key, byte[] value)
   {
      super(key, value);
   }
   
}
