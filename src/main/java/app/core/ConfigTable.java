/*
 * Keeps string-keyed settings in a Hashtable, fills it from key=value text given as one
 * semicolon-separated string or as a stream read as ISO-8859-1, and reads values back through
 * typed getters that parse the stored strings. Optional getters fall back to a default; the
 * getRequired ones throw a RuntimeException naming the key. printTo, writeTo, toString and
 * toAttributes all walk keys(), so their output follows Hashtable enumeration order, not the order
 * entries were added.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import app.color.ColorUtils;
import app.io.LineReader;
import shared.onyx.langjava.StringTable;

public class ConfigTable {

   /**
    * A raw Hashtable: neither keys nor values may be null, and put throws NullPointerException for
    * either.
    */
   private Hashtable table;

   /**
    * Rethrows any Throwable, checked ones included, without declaring it, because the cast to T is
    * erased; the RuntimeException return type only lets callers write throw sneakyThrow(t), and it
    * never returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T)t;
   }

   public ConfigTable(int capacity) {
      this.table = new Hashtable(capacity);
   }

   public ConfigTable() {
      this.table = new Hashtable();
   }

   public ConfigTable(String text) {
      this.table = new Hashtable();
      // entries are separated by ';' and each is written as key=value
      String[] entries = TextUtils2.split(text, 59, 999);

      for(int index = 0; index < entries.length; ++index) {
         // Blank or whitespace-only pieces are skipped, so "a=1;;b=2" yields two entries; any
         // other piece without '=' makes putFromLine throw.
         if(entries[index].trim().length() > 0) {
            this.putFromLine(entries[index]);
         }
      }

   }

   private static int parseNumber(String text) {
      // Accepts "#ff" as hex 255, "0x1A" as hex 26 and "12" as decimal 12; anything else throws
      // NumberFormatException from Integer.parseInt.
      return text.startsWith("#")?Integer.parseInt(text.substring(1), 16):(text.startsWith("0x")?Integer.parseInt(text.substring(2), 16):Integer.parseInt(text));
   }

   public void printTo(PrintStream stream) {
      try {
         Enumeration keys = this.keys();

         while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            stream.println(key + "=" + this.get(key));
            // PrintStream never throws IOException itself, so checkError is the only way to see a
            // failed write; the IOException thrown here is caught below and rethrown unchecked.
            if(stream.checkError()) {
               throw new IOException("Hash writing error!");
            }
         }

      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public byte[] saveToBytes(String encoding) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      OutputStreamWriter writer;
      if(encoding != null) {
         writer = new OutputStreamWriter(output, encoding);
      } else {
         writer = new OutputStreamWriter(output);
      }

      this.writeTo(writer);
      // OutputStreamWriter buffers encoded bytes, so without this flush the array could lack the
      // tail of the output.
      writer.flush();
      return output.toByteArray();
   }

   public void putFromLine(String line) {
      // split once at the first '='
      String[] parts = TextUtils2.splitOnce(line, 61);
      if(parts.length != 2) {
         throw new IllegalArgumentException("MyHashtable.setValueString(\"" + line + "\") missing \"=\"?");
      } else {
         // Only the key is trimmed: " a = b" stores key "a" with value " b".
         this.put(parts[0].trim(), parts[1]);
      }
   }

   public int size() {
      return this.table.size();
   }

   public void clear() {
      this.table.clear();
   }

   public boolean hasValue(String key) {
      // True for an empty-string value too; only a missing key gives false.
      return this.get(key) != null;
   }

   public boolean containsKey(Object key) {
      return this.table.containsKey(key);
   }

   public Object get(Object key) {
      return this.table.get(key);
   }

   public boolean getBoolean(String key) {
      return this.getBoolean(key, false);
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      String value = this.getString(key);
      // Missing or empty values give the default; otherwise only a case-insensitive "true" is
      // true, so "yes" or "1" read as false.
      return TextUtils2.isNullOrEmpty(value)?defaultValue:value.toLowerCase().equals("true");
   }

   public int getRequiredInt(String key) throws Exception {
      String value = this.getRequiredString(key);
      // ColorUtils.parseHexColor reads only "#" hex values and gives 0 for any other text, so the
      // decimal sizes (MapWidth, TiledColumns, ...) go through parseNumber.
      return value.startsWith("#")?ColorUtils.parseHexColor(value):parseNumber(value);
   }

   public double getDouble(String key, double defaultValue) {
      String value = this.getString(key);
      if(value != null && value.length() != 0) {
         try {
            return Double.parseDouble(value);
         } catch (Exception e) {
            return defaultValue;
         }
      } else {
         return defaultValue;
      }
   }

   public int getInt(String key) {
      return this.getInt(key, 0);
   }

   public int getInt(String key, int defaultValue) {
      String value = this.getString(key);
      if(value != null && value.length() != 0) {
         try {
            // The "#" and "0x" hex forms parse here too, so "0x10" gives 16; malformed text gives
            // the default.
            return parseNumber(value);
         } catch (Exception e) {
            return defaultValue;
         }
      } else {
         return defaultValue;
      }
   }

   public int getRequiredHexInt(String key) {
      String value = this.getRequiredString(key);

      try {
         return parseNumber(value);
      } catch (Exception e) {
         // Hex and decimal forms are both accepted; a missing key fails in getRequiredString
         // first, a malformed value fails here with the key in the message.
         throw new RuntimeException(StringTable.property + " \"" + key + "\" " + StringTable.notAnInteger + "!");
      }
   }

   public long getLong(String key) {
      String value = this.getString(key);
      if(value == null) {
         return 0L;
      } else if(value.length() == 0) {
         return 0L;
      } else {
         long result = 0L;

         try {
            // Decimal only, no hex prefixes; a malformed value is swallowed and leaves the result
            // at 0, the same as a missing key.
            result = Long.parseLong(value);
         } catch (Exception e) {
            ;
         }

         return result;
      }
   }

   public StringMap getRecord(String key) {
      // A value stored under this key through put as a non-String makes this cast throw
      // ClassCastException; null means the key is absent.
      String value = (String)this.get(key);
      return value == null?null:new StringMap(value);
   }

   public String getString(String key) {
      Object value = this.get(key);
      return value == null?"":value.toString();
   }

   public String getRequiredString(String key) {
      Object value = this.get(key);
      if(value == null) {
         throw new RuntimeException(StringTable.property + " \"" + key + "\" " + StringTable.notFound + "!");
      } else {
         return value.toString();
      }
   }

   public String toAttributes() {
      StringBuffer buffer = new StringBuffer();
      Enumeration keys = this.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         if(buffer.length() > 0) {
            buffer.append(" ");
         }

         buffer.append(key + "=\"" + this.get(key) + "\"");
      }

      return buffer.toString();
   }

   public Set keySet() {
      return this.table.keySet();
   }

   public Enumeration keys() {
      return this.table.keys();
   }

   public ConfigTable load(InputStream stream) {
      this.load(stream, (ObjectList<String>)null);
      return this;
   }

   public void load(InputStream stream, ObjectList<String> loadedKeys) {
      try {
         // ISO-8859-1 maps each byte to one char, so any byte sequence decodes without error.
         this.loadFromReader(new InputStreamReader(stream, "ISO-8859-1"), loadedKeys);
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      Enumeration keys = this.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         // Each entry gets a leading CRLF and a trailing ';', so a table holding a=1 prints as
         // CRLF followed by a=1;.
         buffer.append("\r\n" + key + "=" + this.get(key) + ";");
      }

      return buffer.toString();
   }

   public void loadFromReader(InputStreamReader reader, ObjectList<String> loadedKeys) {
      LineReader lineReader = new LineReader(reader);

      while(true) {
         String[] pair = lineReader.readPair();
         if(pair == null) {
            return;
         }

         if(loadedKeys != null) {
            // Keys are recorded in read order before the put, so a repeated key appears twice in
            // loadedKeys while the table keeps only its last value.
            loadedKeys.append(pair[0]);
         }

         this.put(pair[0], pair[1]);
      }
   }

   public Object put(Object key, Object value) {
      return this.table.put(key, value);
   }

   public void setValue(String key, String value) {
      this.put(key, value);
   }

   public Object remove(Object key) {
      return this.table.remove(key);
   }

   public void writeTo(OutputStreamWriter writer) throws IOException {
      Enumeration keys = this.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         String line = key + "=" + this.get(key);
         writer.write(line, 0, line.length());
         writer.write("\r\n", 0, "\r\n".length());
      }

   }
}
