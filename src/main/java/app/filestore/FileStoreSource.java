/*
 * Provider named after its URL's file name that opens the shared FileRecordStore on first load and
 * answers each key with that store's find cursor.
 */
package app.filestore;

import app.io.FileJob;
import waypoint.ListState;
import waypoint.Provider;

public class FileStoreSource extends Provider
{
   private String path;
   private FileRecordStore store;

   public FileStoreSource(String url)
   {
      super(FileJob.fileName(url));
      this.path = url;
   }
 
   @Override
   public ListState load(String key)
      throws Exception
   {
      if (store == null)
         store = FileRecordStore.open(path);
      
      return store.find(key);
   }


}
