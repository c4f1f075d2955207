/*
 * Looks up records in a sorted key store kept as blocks that FileAddress addresses, inside a
 * directory or a .pk package. open() caches one store per path. The constructor detects the
 * layout, loads X.bin properties, and fetches a digest from the license manager when the Mode
 * property is 1 or 3. find() descends index blocks from address 0 to a data block, reads that
 * block into a linked chain of records, and returns a cursor that walks matching keys both ways,
 * loading neighbouring blocks as it goes. Every block read overwrites the store's offset fields,
 * which each cursor copies for itself.
 */
package app.filestore;

import app.io.FileJob;
import app.bluetooth2.Connector;
import app.core.AppLog;
import app.core.ConfigTable;
import app.core.TextUtils2;
import codec.StreamCipher;
import app.io.EntryInputStream;
import app.io.PackLoader;
import app.license.LicenseManager;
import app.storage.FileHandle;

import waypoint.ListState;
import waypoint.MapItem;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import shared.onyx.lang.StringTable;

public
class FileRecordStore
{
   /**
    * Keyed by the exact path string given to open(), so each path is opened and its properties
    * loaded once until clearCache().
    */
   static private Hashtable openStores = new Hashtable();
   
   private String path;
   /**
    * Header values of the block last read: its record count and the addresses of its neighbour
    * blocks, where -1 means none, as fetchNext and fetchPrevious check. Each read overwrites them,
    * so they must be copied right after the read.
    */
   private int recordCount = 0;
   private int prevOffset;
   private int nextOffset;
   private Record firstRecord;
   private ConfigTable properties = new ConfigTable();
   // 0 = directory of .bin files, 1 = directory of .bk files, 2 = .pk package
   private int fileMode;
   /**
    * Set only for Mode 1 or 3; when set, every record value read goes through it.
    */
   private StreamCipher digest = null;

   
   long counter = 0L;

   /**
    * Cursor over the records whose key starts with the search key, in chain order. It loads
    * neighbouring blocks on demand and links them into the chain.
    */
   private class RecordIterator implements ListState
   {
      private Record current;
      private Record previous;
      private Record next;
      private String key;
      private boolean hasNext;
      private boolean hasPrevious;
      // Offsets of the blocks before and after the chain this cursor has read, so that another
      // find on the store, which reads other blocks, does not move them.
      private int prevOffset = FileRecordStore.this.prevOffset;
      private int nextOffset = FileRecordStore.this.nextOffset;

      /**
       * Scans only the given chain. If a key above the search key comes first, or the chain ends,
       * the cursor starts empty.
       */
      public RecordIterator(Record next, String key)
      {
         this.key = key;
         this.next = next;

         if (next == null)
         {
            hasNext = hasPrevious = false;
         }
         else
         {
            // advance to the first record whose key starts with the search key
            while (this.next != null)
            {
               // With search key "ber": "ALPHA" gives a negative result and is skipped, "BERN"
               // gives 0 and matches, and "CITY" gives a positive result and stops the scan.
               int result = KeyUtil.compareKeyPrefix(this.next.getKey(), key);
               if (result == 0)
               {
                  hasNext = true;
                  break;
               }
               if (result > 0)
               {
                  this.next = null;
                  break;
               }
               this.next = this.next.next;
            }
         }
      }

      /**
       * After each step, a neighbour that no longer starts with the key is dropped, so the cursor
       * stops at the first and last matching records.
       */
      private void refreshFlags()
      {
         if (next != null && KeyUtil.compareKeyPrefix(next.getKey(), key) == 0)
            hasNext = true;
         else
         {
            next = null;
            hasNext = false;
         }

         if (previous != null && KeyUtil.compareKeyPrefix(previous.getKey(), key) == 0)
            hasPrevious = true;
         else
         {
            previous = null;
            hasPrevious = false;
         }
      }

      /**
       * Past the end of the loaded chain, the block at nextOffset is read and joined to the chain,
       * so previous() can step back across it.
       */
      private Record fetchNext()
      {
         // Here next already holds the new current record, so this is the record after it.
         Record candNext = next.next;

         if (candNext == null)
         {
            if (nextOffset != -1)
            {
               candNext = readAllRecords(nextOffset);
               if (candNext != null)
               {
                  // readAllRecords has just overwritten the store's offsets with the new block's
                  // values, so the next block's address is copied now.
                  nextOffset = FileRecordStore.this.nextOffset;
                  next.next = candNext;
                  candNext.prev = next;
               }
            }
         }
         return candNext;
      }

      /**
       * Stepping back past the loaded chain loads the previous block, joins it before the chain and
       * returns its last record, since that record comes just before the current one.
       */
      private Record fetchPrevious()
      {
         // previous still holds the new current record here, so this is the record before it.
         Record candPrev = previous.prev;

         if (candPrev == null)
         {
            if (prevOffset != -1)
            {
               candPrev = readAllRecords(prevOffset);
               Record tmp = candPrev;
               while (tmp != null && tmp.next != null)
                  tmp = tmp.next;
               if (tmp != null)
               {
                  // Only prevOffset is updated; nextOffset still points past the blocks this
                  // cursor has already read.
                  prevOffset = FileRecordStore.this.prevOffset;
                  tmp.next = previous;
                  previous.prev = tmp;
               }

               // Null when the block cannot be opened; refreshFlags then ends the backward range.
               return tmp;
            }
         }
         
         return candPrev;
      }

      @Override
      public boolean hasNext()
      {
         return hasNext;
      }

      @Override
      public boolean hasPrevious()
      {
         return hasPrevious;
      }

      @Override
      public MapItem next()
      {
         if (!hasNext)
            throw new NoSuchElementException();

         // The old current record becomes the previous one, so previous() can step back over it.
         previous = current;
         // On the first call current is null, so hasPrevious stays false until the second next().
         current = next;
      
         next = fetchNext();
         refreshFlags();
         
         return current;
      }

      @Override
      public MapItem previous()
      {
         if (!hasPrevious)
            throw new NoSuchElementException();

         // Mirror of next(): the record being left becomes next, so next() can return it again.
         next = current;
         current = previous;
      
         previous = fetchPrevious();
         refreshFlags();

         return current;
      }

   }
   
   /**
    * Each index block holds an int, a count, that many key and address pairs, and a trailing
    * address. The first pair whose key is not below the search key (a prefix match counts as
    * equal) picks the child; otherwise the trailing address does. The search recurses until it
    * reaches an address with nonzero bits 21–25. It returns -1 if a block cannot be opened, and
    * read errors become a RuntimeException.
    */
   private int findRecordOffset(String key, int offset)
   {
      int address = offset;
      EntryInputStream din = null;
      String tmpKey;
      int offset1;
      
      din = openFile2(address);
      if (din==null) return -1;
      
      try
      {
         // leading header value is not used here
         din.readInt();
            
         int count = din.readInt();
         
         for (offset1 = 0; offset1 < count; offset1++)
         {
            tmpKey = din.readUTF();
            address = din.readInt();
            
            // With entries BERLIN and HAMBURG and search key F, BERLIN sorts below F and HAMBURG
            // above it, so HAMBURG's address is taken.
            if (KeyUtil.compareKeyPrefix(tmpKey, key) >= 0)
               break;
         }
         
         // No pair matched, so the trailing address after the pairs is used.
         if (offset1 == count)
            address = din.readInt();

         din.close();

         if (FileAddress.hasSubDirectory(address))
            return address;
            
         return findRecordOffset(key, address);
      }
      catch (Throwable e)
      {
         AppLog.logErrorLine("FREI.readRecord()");
         try { din.close(); } catch (Exception ex) {}
         throw new RuntimeException("error during read from din");
      }
   }

   /**
    * Later open() calls build new stores; stores already returned are not changed.
    */
   public static void clearCache()
   {
      if (null != openStores)
        openStores.clear();
   }

   /**
    * Synchronized so concurrent opens of one path share a single instance.
    */
   public static synchronized
   FileRecordStore open(String path) 
      throws Exception
   {
      FileRecordStore store = (FileRecordStore)openStores.get(path);

      if (store == null)
      {
         store = new FileRecordStore(path);
         openStores.put(path,store);
      }
      return store;
   }


   
   /**
    * A path ending in .pk gives mode 2. For a directory, the first listed .bk or .bin entry
    * decides between mode 1 and mode 0, and mode stays 0 when neither appears; anything else
    * throws. A missing digest for Mode 1 or 3 makes the constructor throw.
    */
   private FileRecordStore(String url) 
      throws Exception
   {
      FileHandle file = (FileHandle)Connector.open(url, 1);

      try
      {
         if (!file.exists())
            throw new Exception("FileRecordStore on "+url+" does not exist");
         
         this.path = url;
         
         if (url.endsWith(".pk") || url.endsWith(".PK"))
            fileMode = 2;
         else if (file.isDirectory())
         {
            Enumeration e = file.listElements();
            this.fileMode = 0;
            while (e.hasMoreElements())
            {
               String fileName = (String)e.nextElement();
               if (fileName.endsWith(".bk") || fileName.endsWith(".BK"))
               {
                  this.fileMode = 1;
                  break;
               }
               if (fileName.endsWith(".bin") || fileName.endsWith(".BIN"))
               {
                  this.fileMode = 0;
                  break;
               }
            }
         }
         else throw new Exception("FileRecordStore on "+url+" does not exist");
      }
      finally
      {
         // The handle is needed only to classify the path, and it is closed even when that throws.
         try { file.close(); } catch (Exception ex) {}
      }

      loadProperties();

      int mode = properties.getInt("Mode");
      if (mode == 3)
      {
         String id = getProperty("ContentId");
         byte[] cid = TextUtils2.hexToBytes(id);
         digest = LicenseManager.getInstance().getDocument(cid);
         if (digest == null)
            throw new Exception(StringTable.err0134OpenMapFirst);
      }
      else if (mode == 1)
      {
         digest = LicenseManager.getInstance().getDocument(null);
         if (digest == null)
            throw new Exception(StringTable.err0134OpenMapFirst);
      }
   }


   /**
    * Returns null instead of throwing when the block cannot be opened, and both callers treat that
    * as no block.
    */
   private EntryInputStream openFile2(int address)
   {
      EntryInputStream din = null;
      String path2;

      String filePath = FileAddress.toPath(address);
      // Directory paths drop the leading slash; the address path is then joined below the store
      // path, which has no trailing slash.
      if (fileMode != 2 && filePath.startsWith("/"))
         filePath = filePath.substring(1);

      try
      {
         // In directory mode, address 0x0C400000 becomes 3/2.bin below the store path; in package
         // mode /3/2.bin is joined as is.
         path2 = FileJob.joinPath(path, filePath);
         din = PackLoader.openPackageBasic(path2, null, fileMode|8);
      }
      catch (Exception e)
      {
         AppLog.logErrorTrace("openFile()",e);
      }
      return din;
   }
   
                                   
   /**
    * Reads one whole block into a new doubly linked chain and makes it the store's firstRecord.
    * The old chain keeps its links, as a cursor may still walk it.
    */
   private Record readAllRecords(int address)
   {
      EntryInputStream din = null;
      Record record = null, tmpRecord = null, firstRecord = null;
      int count = 0;
      
      din = openFile2(address);
      if (din == null)
         return null;
      
      // Sets the store's prevOffset and recordCount; the loop below stops on recordCount.
      readHeader(din);
      try
      {
         // The first record is read before recordCount is checked. With recordCount 3, records 1
         // to 3 are linked and then the trailing int becomes nextOffset.
         this.firstRecord = firstRecord = record = readRecord(din);
         for (count++;;)
         {
            if (count >= recordCount)
            {
               nextOffset = din.readInt();
               break;
            }

            tmpRecord = readRecord(din);
            if (tmpRecord == null)
               break;
            count++;
                  
            record.next = tmpRecord;
            tmpRecord.prev = record;
            record = tmpRecord;
         }
      }
      catch (Throwable e)
      {
         AppLog.logErrorTrace("FREI.readAllRecords() rec["+count+"]",e);
         throw new RuntimeException("error during read from din");
      }
      finally
      {
         if (din != null)
            try { din.close(); } 
               catch (Exception e) {AppLog.logErrorTrace("FREI.readAllRecords() rec["+count+"]",e); }
         din = null;
      }

      return firstRecord;
   }
   
   /**
    * An IOException is only printed, leaving prevOffset and recordCount at their earlier values.
    */
   private void readHeader(EntryInputStream din)
   {
      try
      {
         prevOffset = din.readInt();
         recordCount = din.readInt();
      }
      catch (IOException ex)
      {
         ex.printStackTrace();
      }
   }
   
   /**
    * Reads X.bin directly below the store path; a missing or unreadable file is only logged.
    */
   private
   void loadProperties()
   {
      EntryInputStream din = null;
      String czfPath = null;
      try
      {
         czfPath =FileJob.joinPath(path,"X.bin");
         din = PackLoader.openPackageBasic(czfPath, null, fileMode|8);
         if (din == null)
         {
            AppLog.logErrorLine("0Property file not found \""+czfPath+"\"!");
            return;
         }

         properties.load(din);
      }
      catch (Exception ex)
      {
         AppLog.logErrorLine("1Property file not found \""+czfPath+"\"!");
      }
      finally
      {
         if (din != null)
            try { din.close(); } 
               catch (Exception ex) {}
      }
   }

   /**
    * A record is a UTF key, an int length and that many value bytes. A negative length or any read
    * failure is rethrown as a RuntimeException, and the result is null only when din is null.
    */
   private
   Record readRecord(EntryInputStream din)
   {
      Record record = null;
      
      String tmp;
      
      try
      {
         if (din != null)
         {
            tmp = din.readUTF();
            int length = din.readInt();
            if (length < 0)
               throw new IOException("invalid record length " + length);
            byte[] value = readValue(din, length);
        
            // feed the record value into the content digest
            if (digest != null)
            {
               digest.reset();
               digest.process(value, 0, length);
            }
   
            record = new Record(tmp,value);
         }
      }
      catch (Throwable e)
      {
         AppLog.logErrorTrace("FREI.readRecord()",e);
         throw new RuntimeException("error during read from din "+e);
      }
      return record;
   }
   
   /**
    * Reads exactly length bytes in chunks of up to 8192, shrinking the last chunk so nothing past
    * the value is consumed; 20000 bytes read in full go as 8192, 8192 and 3616. A short read loops
    * again, end of stream throws EOFException, and length 0 gives an empty array.
    */
   private static byte[] readValue(EntryInputStream din, int length)
      throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
      byte[] chunk = new byte[Math.min(length, 8192)];
      int remaining = length;
      while (remaining > 0)
      {
         if (remaining < chunk.length)
            chunk = new byte[remaining];
         int n = din.read(chunk);
         if (n < 0)
            throw new EOFException();
         out.write(chunk, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }
   
   /**
    * Maps ä and Ä to A, ü to u, Ü to U and ß to s; Ö, ö and all other chars pass through
    * unchanged.
    */
   private static String foldGermanChars(String str)
   {
      StringBuffer strbuf = new StringBuffer();
      int len = str.length();

      for(int i=0; i<len; i++)
      {
         char ch = str.charAt(i);
         switch(ch)
         {
           case 'ä':
               strbuf.append('A');
               break;
           case 'Ä':
               strbuf.append('A');
               break;
           case 'ü':
               strbuf.append('u');
               break;
           case 'Ö':
               strbuf.append('Ö');
               break;
           case 'ö':
               strbuf.append('ö');
               break;
           case 'Ü':
               strbuf.append('U');
               break;
           case 'ß':
               strbuf.append('s');
               break;
           default:
               strbuf.append(ch);
         }
      }

      return(strbuf.toString());
   }
   
   /**
    * Breaks every next and prev link along the chain from firstRecord; firstRecord itself stays
    * set.
    */
   private void clearRecords()
   {
      if (firstRecord != null)
      {
         Record record = firstRecord, tmp1, tmp2;
         tmp1 = firstRecord.next;
         
         while (tmp1 != null)
         {
            tmp2 = tmp1;
            record.next = null;
            
            tmp2.prev = null;
            record = tmp2;
            
            tmp1 = tmp2.next;
         }
      }
   }

   public
   String getProperty(String name)
   {
      return (String)properties.get(name);
   }

   private ListState emptyIterator(String key)
   {
      return new RecordIterator(null, key);
   }

   /**
    * The key is folded and trimmed before the descent. If no data block is found the empty cursor
    * is returned, otherwise a cursor on the block read. Each call replaces the store's firstRecord
    * and offsets.
    */
   public ListState find(String key)
   {
      int offset;
      Record head; 
      key = foldGermanChars(key);
      // Built before trimming; it is what gets returned when the descent finds no block.
      ListState itr = emptyIterator(key);

      key = key.trim();
      offset = findRecordOffset(key, 0);
      if (offset != -1)
      {
         head = readAllRecords(offset);
         itr = new RecordIterator(head,key);
      }
      return itr;
   }
}
