/*
 * Holds one message with flag bits, an optional coordinate, comma-separated recipient addresses,
 * resolved display names and channels, and stores each one as a key=value; text file in an
 * application directory. save writes a record through serialize. loadByFlags lists the directory,
 * parses each file with the string constructor, keeps records whose flags match, fills in missing
 * names and puts priority messages first. Names come from a static cached address list, built from
 * the device address book or read from list.txt, whose lines are character-shifted with the device
 * id bytes. The directory path, the address list and the enable and cancel switches are static and
 * shared by all instances. setActive, setSilent, setReport, setHidden and setPriority save at once
 * when the record already has a file.
 */
package app.dial;

import app.core.AppLog;
import app.core.DelimitedTokenizer;
import app.core.MessageException;
import app.core.TextUtils2;
import app.geo.CoordinateFormat;
import app.geo2.Coordinate;
import app.io.LineReader;
import services.Services;
import app.service2.Connection;
import app.storage.FileHandle;
import app.ui3.AppController;

import store.AddressBook;
import store.Contact;

import app.bluetooth2.Connector;

import fendelor.apps.common.DeviceIdentity;
import fendelor.apps.common.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

import lombok.SneakyThrows;

import shared.onyx.lang.StringTable;

/**
 * NMS message record stored as a text file.
 */
public class NmsRecord {

  public static String[] types = {"NMS", "HTTP", "SMS"};

  // Set when a new non-priority message file is created.
  public static boolean pending;
  // Set whenever a message file is written or deleted.
  private static boolean saving;
  /**
   * Written after each field when serialize is asked for line breaks, and stripped from the start
   * of tokens when parsing.
   */
  protected static char LINESEP = '\n';

  // Directory of the NMS message files.
  public static String nmsDir;
  /**
   * Cached AddressEntry list shared by all records; null means not loaded yet, and reset or
   * loadAddressList(true) clears it.
   */
  private static Vector addressList;
  /**
   * When false, loadAddressList neither builds nor reads the list and returns whatever is cached.
   */
  private static boolean listEnabled;
  /**
   * Checked between contacts while the list is built; cancelLoad sets it, and each new build
   * clears it first.
   */
  private static boolean loadCancelled;

  /**
   * Display names resolved from the address list, comma-separated in address order; while null,
   * getName falls back to the address.
   */
  protected String name;
  protected String address;
  protected String[] channels;
  protected String message;

  /**
   * May be null; a null or invalid one at construction marks the record as priority.
   */
  protected Coordinate location;

  // file set after loading/saving or null for new msg.
  protected String fileName;

  /**
   * Message flag bits.
   */
  protected int flags;

  // Separator between key and value.
  protected static char fieldSthe = '=';
  // Separator between fields.
  protected static char fieldThe = ';';

  /**
   * Creates and initialize.
   *
   * @param address may be a collection of addresses separated by comma
   */
  public NmsRecord(int flags, String name, String address, String msg, Coordinate lct) {
    this.flags = flags;
    this.name = name;
    this.address = address;
    this.message = msg;
    this.location = lct;
    // With no usable position the record becomes a priority one; fileName is still null here, so
    // setPriority only sets the bit and saves nothing.
    if (lct == null || !lct.isValid()) {
      setPriority(true);
    }
  }

  /**
   * Parses a record of the form key=value;key=value;...
   *
   * @param recInBytes
   */
  public NmsRecord(String recInBytes) {
    // Tokens are split on the field separator, so each token is key=value without a trailing
    // separator.
    DelimitedTokenizer tk = new DelimitedTokenizer(recInBytes, "" + fieldThe);
    // Default when there is no t field: only the bit that isActive tests.
    flags = 1;
    while (tk.hasMoreTokens()) {
      String p = tk.nextToken();
      // Skip a leading line break.
      if (p.startsWith("" + LINESEP)) {
        p = p.substring(1);
      }
      String v = getValue(p);
      // Tokens without a key separator are ignored.
      if (v == null) {
        continue;
      }
      // Keys are matched by prefix, and the t value must fit a short or parseShort throws
      // NumberFormatException.
      if (p.startsWith("t")) {
        flags = (int) Short.parseShort(v);
      }
      if (p.startsWith("loc")) {
        location = new Coordinate(v);
      }
      if (p.startsWith("name")) {
        name = v;
      }
      if (p.startsWith("adr")) {
        address = v;
      }
      if (p.startsWith("msg")) {
        // The message is the last field and written as typed, so a field separator in it belongs
        // to it: it runs to the record's last separator, and no part of it is read as a field.
        int start = recInBytes.indexOf(p) + p.indexOf(fieldSthe) + 1;
        int end = recInBytes.lastIndexOf(fieldThe);
        // Example: for t=1;msg=a;b; the token is msg=a, start is 4+3+1=8 and the last separator is
        // at 11, so message is a;b. With no separator after start, the rest of the record is
        // taken.
        message = end < start ? recInBytes.substring(start) : recInBytes.substring(start, end);
        // Fields after msg are never read, which is why serialize writes msg last.
        break;
      }
      if (p.startsWith("ch")) {
        // The value is split on commas, with 10 passed to TextUtils2.split as its limit.
        channels = TextUtils2.split(v, ',', 10);
      }
    }
  }

  /**
   * Returns alternating key and value entries for flags, location and message; the location slots
   * stay null when there is none, and the coordinates are formatted with 3 rather than the 1 that
   * serialize passes.
   */
  public String[] toStringArray() {
    String[] xx = {"t", flags + "", null, null, "msg", message};
    if (location != null) {
      xx[2] = "loc";
      String str = "Undef.";
      if (location != null) {
        str = CoordinateFormat.formatCoordinates(3, location);
      }
      xx[3] = str;
    }
    return xx;
  }

  /**
   * Serializes the record.
   *
   * @param deflate include name, address and channels
   * @param nl put a line break after each field
   */
  public String serialize(boolean deflate, boolean nl) {
    // Builds the key=value; layout that the string constructor parses, with t first and msg last.
    // Example: serialize(false, false) with flags 257, no location and the message hi, a line
    // break, there gives t=257;msg=hi there;.
    StringBuffer sb = new StringBuffer();
    sb.append("t");
    sb.append(fieldSthe);
    sb.append(flags);
    sb.append(fieldThe);
    if (nl) {
      sb.append(LINESEP);
    }
    if (location != null) {
      String format = "Undef.";
      if (location != null) {
        // Custom records store the CoordinateFormat.describe text, others formatCoordinates with
        // 1; on parsing, either text is passed to new Coordinate.
        if (isCustom()) {
          format = CoordinateFormat.describe(location);
        } else {
          format = CoordinateFormat.formatCoordinates(1, location);
        }
      }
      sb.append("loc");
      sb.append(fieldSthe);
      sb.append(format);
      sb.append(fieldThe);
      if (nl) {
        sb.append(LINESEP);
      }
    }
    if (deflate) {
      if (name != null) {
        sb.append("name");
        sb.append(fieldSthe);
        sb.append(name.trim());
        sb.append(fieldThe);
        if (nl) {
          sb.append(LINESEP);
        }
      }
      if (address != null) {
        sb.append("adr");
        sb.append(fieldSthe);
        sb.append(address.trim());
        sb.append(fieldThe);
        if (nl) {
          sb.append(LINESEP);
        }
      }
      if (channels != null) {
        sb.append("ch");
        sb.append(fieldSthe);
        // A null channel slot leaves an empty part, so the comma count still matches the array
        // length.
        for (int i = 0; i < channels.length; i++) {
          if (channels[i] != null) {
            sb.append(channels[i].trim());
          }
          if (i < channels.length - 1) {
            sb.append(',');
          }
        }
        sb.append(fieldThe);
        if (nl) {
          sb.append(LINESEP);
        }
      }
    }
    // With line breaks on, the message keeps its own line breaks; without, they become spaces so
    // the record stays on one line.
    if (nl) {
      sb.append("msg");
      sb.append(fieldSthe);
      sb.append(message.trim());
      sb.append(fieldThe);
      sb.append(LINESEP);
    } else {
      sb.append("msg");
      sb.append(fieldSthe);
      sb.append(message.replace((char) LINESEP, ' ').trim());
      sb.append(fieldThe);
    }
    return sb.toString();
  }

  /**
   * Remove NMS file.
   */
  public void deleteFile() {
    // saving is marked even if the delete fails; errors are logged rather than thrown, and the
    // handle is closed in every case.
    saving = true;
    String fn = null;
    FileHandle fh = null;
    try {
      fn = fileName;
      fh = (FileHandle) Connector.open(fn, 3);

      if (fh.exists()) {
        fh.delete();
      }
    } catch (Exception e) {
      AppLog.logErrorTrace("deleteFile Error!", e);
    } finally {
      if (fh != null) {
        try {
          fh.close();
        } catch (Exception e) {
        }
      }
    }
  }

  public static NmsRecord fromString(String rcs, String adr) throws Exception {
    // A leading t field is checked up front: a missing key separator gives the NMS type error, and
    // a value outside short range throws NumberFormatException before any parsing.
    if (rcs.startsWith("t")) {
      String tag = getValue(rcs);
      if (tag == null) {
        throw new Exception("NMS type error");
      }
      Short.parseShort(tag);
    }
    NmsRecord nms = new NmsRecord(rcs);
    // adr may be null, as readRecord passes it, which leaves the address unset when the text has
    // no adr field.
    if (nms.address == null) {
      nms.address = adr;
    }
    return nms;
  }

  /**
   * Stops the contact loop in loadAddressList at the next record; the partial list is still
   * cached.
   */
  public static void cancelLoad() {
    loadCancelled = true;
  }

  public static boolean hasAddressList() {
    return addressList != null;
  }

  /**
   * Makes loadByFlags and nextFileName look up the directory again, and makes the next
   * loadAddressList reload or rebuild the list; listEnabled is left as it is.
   */
  public static void reset() {
    nmsDir = null;
    addressList = null;
  }

  /**
   * @param reload drop the cached list and rebuild it from the contacts
   */
  public static Vector loadAddressList(boolean reload) {
    Displayable current;
    // No ticker target is taken when DeviceInfo.isVendor(5) is true.
    if (!DeviceInfo.isVendor(5)) {
      current = AppController.getPlatform().getCurrent();
    } else {
      current = null;
    }
    DeviceIdentity deviceId = DeviceIdentity.getInstance();
    // The device id bytes are the shift key for list.txt, so the file reads back correctly only
    // with the same bytes.
    byte[] encKey = deviceId.getIdBytes();

    long start = System.currentTimeMillis();
    try {
      if (reload) {
        addressList = null;
      }
      // When the list is disabled nothing is loaded, and the cached value, possibly null, is
      // returned.
      if (!listEnabled) {
      } else if (addressList == null) {

        loadCancelled = false;
        if (current != null && !(current instanceof Canvas)) {
          current.setTicker(new Ticker(
              StringTable.loadContacts));
        }

        // A reload skips the file cache and rebuilds from the address book.
        if (!reload) {
          // Try loading file directly.
          addressList = loadFileAddressList(encKey);
        }
        // The address book is read only when the file gave no list; if no connected book is
        // available, addressList stays null.
        if (addressList == null) {
          Connection cp = Services.getInstance().createConnection();
          AddressBook engine = null;
          if (cp != null && cp.isConnected()) {
            engine = cp.getAddressBook();
          }
          Contact rec;
          if (engine != null) {
            Enumeration records = engine.records();
            Vector al = new Vector();
            // Each slot holds its field code when the book supports it, else -1; extractNumber
            // checks these values before reading a field.
            int[] valueCodes = new int[3];
            valueCodes[0] = -1;
            valueCodes[1] = -1;
            valueCodes[2] = -1;
            if (engine.isSupported(106)) {
              valueCodes[0] = 106;
            }
            if (engine.isSupported(107)) {
              valueCodes[1] = 107;
            }
            if (engine.isSupported(105)) {
              valueCodes[2] = 105;
            }
            boolean registered = engine.isSupported(115);
            boolean producerId = engine.isSupported(118);
            // If none of the three number fields is supported, the loop is skipped and an empty
            // list is cached.
            if ((valueCodes[0] == -1) && (valueCodes[1] == -1) && (valueCodes[2] == -1)) {
            } else {
              while ((records.hasMoreElements()) && (!loadCancelled)) {
                rec = (Contact) records.nextElement();
                String num = extractNumber(rec, valueCodes);
                String name = null;
                if ((registered) && (rec.countValues(115) > 0)) {
                  name = rec.getString(115, 0);
                }
                String prodId = null;
                if ((producerId) && (rec.countValues(118) > 0)) {
                  prodId = rec.getString(118, 0);
                }
                // A contact needs a number plus a field 115 or field 118 value; 115 is used when
                // both exist.
                if ((num == null)
                    || ((name == null) && (prodId == null))) {
                  continue;
                }
                if (name != null) {
                  NmsRecord.AddressEntry p = new NmsRecord.AddressEntry(name, num);
                  // index records the entry's position in the list.
                  p.index = al.size();
                  al.addElement(p);
                } else if (prodId != null) {
                  NmsRecord.AddressEntry p = new NmsRecord.AddressEntry(prodId, num);
                  p.index = al.size();
                  al.addElement(p);
                }
              }
            }
            addressList = al;
            long millis = System.currentTimeMillis() - start;
            // The file cache is written only when building took more than a second; faster builds
            // are not cached to a file.
            if (millis > 1000L) {
              saveAddressList(addressList, encKey);
            }
          }
        }
      }
    } catch (Exception e) {
      throw e;
    } finally {
      // Remove the progress ticker.
      if (current != null) {
        current.setTicker(null);
      }
    }
    return addressList;
  }

  /**
   * Reads exactly recLen bytes, failing with EOFException if the stream is shorter, decodes them
   * as UTF-8 and parses the text with no default address.
   */
  private static NmsRecord readRecord(DataInputStream dis, int recLen) throws Exception {
    byte[] recBin = new byte[recLen];
    dis.readFully(recBin);
    String tmp = new String(recBin, StandardCharsets.UTF_8);
    NmsRecord nr = NmsRecord.fromString(tmp, null);
    return nr;
  }

  /**
   * Replaces list.txt in nmsDir with one shifted name=address line per entry; errors are only
   * logged, so a failure can leave the file partly written.
   */
  private static void saveAddressList(Vector al, byte[] encKey) {
    FileHandle file = null;
    PrintStream ps = null;
    try {
      // open the nms list file
      file = ((FileHandle) Connector.open(nmsDir + "list.txt", 3));
      if (file.exists()) {
        file.delete();
      }

      file.createFile();
      // open output stream

      ps = new PrintStream(file.openOutput());
      for (int i = 0; i < al.size(); i++) {
        NmsRecord.AddressEntry adrEntry = (NmsRecord.AddressEntry) al.elementAt(i);
        String adrRec = adrEntry.encode(encKey);
        ps.println(adrRec);
        // PrintStream does not throw on write errors, so checkError turns a failed write into an
        // exception that ends the loop.
        if (ps.checkError()) {
          throw new IOException("NMS writing error!");
        }
      }
    } catch (Exception e) {
      AppLog.logErrorTrace("saveFileAdrList Error!", e);
    } finally {
      if (ps != null) {
        try {
          ps.close();
        } catch (Exception e) {
        }
      }
      if (file != null) {
        try {
          file.close();
        } catch (Exception e) {
        }
      }
    }
  }

  public static boolean isListEnabled() {
    return listEnabled;
  }

  public static void setListEnabled(boolean bool) {
    listEnabled = bool;
  }

  /**
   * Writes the full multi-line serialization as UTF-8 with no length prefix; loadByFlags takes the
   * record length from the file size.
   */
  private void writeTo(DataOutputStream dos) throws IOException {
    String str = toString();
    byte[] bs = str.getBytes(StandardCharsets.UTF_8);
    dos.write(bs);
  }

  /**
   * Compares two addresses after trimming them and dropping one leading plus sign. If the lengths
   * differ and both are over 6 or both under 6, the shorter one loses a leading 0 and must appear
   * inside the longer one; otherwise the test is case-insensitive equality. Example: +4912345678
   * and 012345678 become 4912345678 and 12345678, which is found at index 2, so they match;
   * lengths of 6 and 8 fall through to equality.
   */
  private boolean addressMatches(String a1, String a2) {
    if ((a1 == null) || (a2 == null)) {
      return false;
    }
    a1 = a1.trim();
    if (a1.startsWith("+")) {
      a1 = a1.substring(1);
    }
    a2 = a2.trim();
    if (a2.startsWith("+")) {
      a2 = a2.substring(1);
    }
    // ignore country and network codes
    int len1 = a1.length();
    int len2 = a2.length();
    if (len1 != len2 && ((len1 > 6 && len2 > 6)
        || (len1 < 6 && len2 < 6))) {
      // one address may contain the other
      int p = -1;
      if (len1 > len2) {
        if (a2.startsWith("0")) {
          a2 = a2.substring(1);
        }
        p = a1.indexOf(a2);
      } else {
        if (a1.startsWith("0")) {
          a1 = a1.substring(1);
        }
        p = a2.indexOf(a1);
      }
      return p != -1;
    }
    return a1.equalsIgnoreCase(a2);
  }

  /**
   * Builds name from the address list: each comma-separated address adds the name of the first
   * entry it matches, followed by a comma, and an unmatched address adds nothing. Example: 111,222
   * with only Ann at 111 gives Ann and returns true. With no match, no list or no address, name
   * becomes null and false is returned. Callers clear name first, because a non-null name is
   * appended to.
   */
  private boolean matchChannels() {
    if ((addressList != null) && (address != null)) {
      // The trimmed address is written back to the field.
      address = address.trim();
      String[] addresses = address.split(",");
      for (int i = 0; i < addresses.length; i++) {
        Enumeration vals = addressList.elements();
        while (vals.hasMoreElements()) {
          NmsRecord.AddressEntry e = (NmsRecord.AddressEntry) vals.nextElement();
          if (addressMatches(addresses[i], e.address)) {
            if (name == null) {
              name = "";
            }
            name += e.name + ",";
            break;
          }
        }
      }
      if (name != null && name.endsWith(",")) {
        name = name.substring(0, name.length() - 1);
        return true;
      }
    }
    name = null;
    return false;
  }

  /**
   * Tries field 105, then 107, each only if supported and non-empty, then joins the trimmed parts
   * of the first 106 array, so 12 and 34 become 1234; returns null if none of them yields text.
   */
  private static String extractNumber(Contact rec, int[] valueCodes) {
    if ((rec != null) && (valueCodes != null)) {
      if ((valueCodes[2] == 105) && (rec.countValues(105) > 0)) {
        String name = rec.getString(105, 0);
        if ((name != null) && (name.length() > 0)) {
          return name;
        }
      }
      if ((valueCodes[1] == 107) && (rec.countValues(107) > 0)) {
        String name = rec.getString(107, 0);
        if ((name != null) && (name.length() > 0)) {
          return name;
        }
      }
      if ((valueCodes[0] == 106) && (rec.countValues(106) > 0)) {
        String[] numbers = rec.getStringArray(106, 0);
        StringBuffer fullNr = new StringBuffer();
        for (int i = 0; i < numbers.length; i++) {
          if (numbers[i] != null) {
            fullNr.append(numbers[i].trim());
          }
        }
        if (fullNr.length() > 0) {
          return fullNr.toString();
        }
      }
    }
    return null;
  }

  /**
   * Returns the text after the key separator, up to the field separator.
   */
  private static String getValue(String str) {
    // Example: name=Bob;x gives Bob; a string with = but no ; gives everything after the =, and
    // one without = gives null.
    int p = str.indexOf(fieldSthe);
    int p2 = str.indexOf(fieldThe);
    if (p != -1) {
      if (p2 != -1) {
        return str.substring(p + 1, p2);
      }
      return str.substring(p + 1);
    }
    return null;
  }

  /**
   * Returns null when list.txt is missing, when a decoded line has no name part, or when nothing
   * was read; after a logged exception it returns the entries read before the failure.
   */
  private static Vector loadFileAddressList(byte[] encKey) {
    FileHandle file = null;
    Vector al = new Vector();
    InputStream is = null;
    try {
      // open the adr file.
      file = (FileHandle) Connector.open(nmsDir + "list.txt", 1);
      if (file.exists()) {
        is = file.openInput();
      } else {
        return null;
      }
      LineReader reader = new LineReader(is);
      for (;;) {
        String line = reader.readLine();
        if (line == null) {
          break;
        } else if ((new NmsRecord.AddressEntry(line, encKey)).name == null) {
          return null;
        }
        al.addElement(new NmsRecord.AddressEntry(line, encKey));
      }
    } catch (Exception e) {
      AppLog.logErrorTrace("loadFileAdrList Error!", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
        }
      }
      if (file != null) {
        try {
          file.close();
        } catch (Exception e) {
        }
      }
    }
    return al.size() <= 0 ? null : al;
  }

  /**
   * Closes the service connection when one is returned and it is connected.
   */
  private static void releaseStorage() {
    Connection cp = Services.getInstance().createConnection();
    if ((cp != null) && (cp.isConnected())) {
      cp.close();
    }
  }

  @SneakyThrows
  public static NmsRecord[] loadByFlags(int flags) {

    // The directory is looked up only while nmsDir is null and is then cached; without a
    // directory, null is returned.
    if ((nmsDir == null)
        && ((nmsDir = fendelor.apps.common.AppContext.getApplication()
            .getDirectory("nms")) == null)) {
      return null;
    }
    Vector v = new Vector();
    DataInputStream dis = null;
    int len = 0;
    releaseStorage();
    // Make sure the address list is loaded.
    getAddressList();
    NmsRecord nmsRec;
    FileHandle nmsDirH = null;
    FileHandle file = null;
    try {
      nmsDirH = (FileHandle) Connector.open(nmsDir, 3);
      // The listing and URL are kept so that the directory handle can be closed before any file is
      // opened.
      Enumeration e = nmsDirH.listElements();
      String url = nmsDirH.getUrl();
      nmsDirH.close();
      nmsDirH = null;
      while (e.hasMoreElements()) {
        String nmsPath = url + (String) e.nextElement();
        file = (FileHandle) Connector.open(nmsPath, 3);
        dis = (DataInputStream) file.openInputStream();
        // The file length is the record length, because writeTo stores no prefix.
        nmsRec = readRecord(dis, (int) file.getLength());
        dis.close();
        dis = null;
        file.close();
        file = null;
        // Keep records matching the requested flags.
        if ((nmsRec.flags & flags) != 0) {
          v.addElement(nmsRec);
          // Keeping the path makes later setters and save rewrite this same file.
          nmsRec.fileName = nmsPath;
          boolean saveNMS = false;
          // Resolve names for records without one.
          if (nmsRec.name == null) {
            // Only records without a stored name are resolved, and the file is rewritten only when
            // a name was found, so the next load reads that name back.
            if (nmsRec.matchChannels()) {
              saveNMS = true;
            }
            if (saveNMS) {
              nmsRec.save();
            }
          }
        }
      }
      len = v.size();
      nmsRec = null;
      NmsRecord[] nmsArr = new NmsRecord[len];
      e = v.elements();
      // Place priority messages first.
      int low = 0;
      // Priority records fill the array from the front in listing order and the others from the
      // back, so the others come out reversed: a listing of A (priority), B, C (priority), D gives
      // A, C, D, B.
      int high = len - 1;
      while (e.hasMoreElements()) {
        nmsRec = (NmsRecord) e.nextElement();
        if (nmsRec.isPriority()) {
          nmsArr[low++] = nmsRec;
        } else {
          nmsArr[high--] = nmsRec;
        }
      }
      v = null;
      nmsRec = null;
      return nmsArr;
    } finally {
      try {
        if (dis != null) {
          dis.close();
        }
      } finally {
        if (file != null) {
          file.close();
        }
        if (nmsDirH != null) {
          nmsDirH.close();
        }
      }
    }
  }

  /**
   * Loads without reload, so a cached list or list.txt is used before the address book is read.
   */
  public static Vector getAddressList() {
    return loadAddressList(false);
  }

  /**
   * @param index suffix added to the name when greater than 0
   */
  public String nextFileName(int index) {
    if (nmsDir == null) {
      nmsDir = fendelor.apps.common.AppContext.getApplication().getDirectory("nms");
    }
    Calendar clnd = Calendar.getInstance();
    clnd.setTime(new Date(System.currentTimeMillis()));
    // The name is built from day_month_year_hour_minute with unpadded fields, adding one to
    // Calendar's zero-based month; index 2 appends +2 before .txt. Saves within the same minute
    // share a base name, so save tries increasing indexes.
    String srt = clnd.get(Calendar.DAY_OF_MONTH) + "_" + (clnd.get(Calendar.MONTH) + 1) + "_"
        + clnd.get(Calendar.YEAR) + "_" + clnd.get(Calendar.HOUR_OF_DAY) + "_"
        + clnd.get(Calendar.MINUTE);
    // A slash is added only when nmsDir does not end with one.
    if (nmsDir.endsWith("/")) {
      if (index > 0) {
        return nmsDir + srt + "+" + index + ".txt";
      }
      return nmsDir + srt + ".txt";
    }
    if (index > 0) {
      return nmsDir + "/" + srt + "+" + index + ".txt";
    }
    return nmsDir + "/" + srt + ".txt";
  }

  @Override
  public Object clone() {
    // This goes through the main constructor, so fileName and channels are not carried over, and a
    // null or invalid location sets the priority bit on the copy.
    NmsRecord nm = new NmsRecord(this.flags, this.name, this.address, this.message, this.location);

    return nm;
  }

  public String getAddress() {
    return address == null ? "" : address;
  }

  public String getFileBaseName() {
    if (fileName != null) {
      int start = fileName.lastIndexOf('/');

      // Drops a four-character extension such as .txt: dir/a_b.txt gives a_b. The result is empty
      // when there is no slash or nothing lies between the slash and the extension.
      int end = fileName.length() - 4;
      if ((start != -1) && (end > start)) {
        return fileName.substring(start + 1, end);
      }
    }
    return "";
  }

  /**
   * @return Coordinate object or null
   */
  public Coordinate getLocation() {
    return location;
  }

  public String getMessage() {
    return message == null ? "" : message;
  }

  public String getName() {
    // Falls back to the address, which in turn falls back to an empty string.
    return name == null ? getAddress() : name;
  }

  /**
   * Narrowed to short, the same range the t field is parsed with.
   */
  public short getFlags() {
    return (short) flags;
  }

  public boolean isHidden() {
    return (flags & 0x40) != 0;
  }

  public boolean isSilent() {
    return (flags & 0x200) != 0;
  }

  public boolean isReport() {
    return (flags & 0x02) != 0;
  }

  public boolean isCustom() {
    return (this.flags & 0x04) != 0;
  }

  public boolean isActive() {
    return (this.flags & 0x01) != 0;
  }

  public boolean isPriority() {
    return (flags & 0x100) != 0;
  }

  private boolean hasFile() {
    return fileName != null;
  }

  /**
   * @param nmsAddr new address, may be a collection separated by comma
   */
  public void setAddress(String nmsAddr) {
    // An address equal to the current one, ignoring case, keeps the current names; otherwise the
    // names are rebuilt from the cached list. The change is not saved to the file.
    if (nmsAddr.equalsIgnoreCase(address)) {
      return;
    }
    // Resolve names for the new address.
    address = nmsAddr;
    name = null;
    matchChannels();
  }

  /**
   * Like the other single-bit setters, this persists at once when the record has a file and
   * ignores save failures, so the bit stays changed in memory.
   */
  public void setSilent(boolean silent) {
    if (silent) {
      flags |= 0x200;
    } else {
      flags &= ~0x200;
    }
    try {
      if (hasFile()) {
        save();
      }
    } catch (Exception ex) {
    }
  }

  public void setReport(boolean report) {
    if (report) {
      flags |= 0x02;
    } else {
      flags &= ~0x02;
    }
    try {
      if (hasFile()) {
        save();
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Does not save; call save to persist the change.
   */
  public void setMessage(String msg) {
    message = msg;
  }

  public void setHidden(boolean hidden) {
    flags = hidden ? (flags |= 0x40)
        : (flags &= ~0x40);
    try {
      // Unlike the other setters, this one restores the saving flag after the save.
      boolean savedMode = saving;
      if (hasFile()) {
        save();
      }
      saving = savedMode;
    } catch (Exception ex) {
    }
  }

  public void setActive(boolean active) {
    if (active) {
      flags |= 0x01;
    } else {
      flags &= ~0x01;
    }
    try {
      if (hasFile()) {
        save();
      }
    } catch (Exception ex) {
    }
  }

  public void setPriority(boolean priority) {
    if (priority) {
      flags |= 0x100;
    } else {
      flags &= ~0x100;
    }
    try {
      if (hasFile()) {
        save();
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Replaces all bits and, unlike the single-bit setters, does not save.
   */
  public void setFlags(short tw) {
    flags = tw;
  }

  @SneakyThrows
  public void save() {
    saving = true;
    FileHandle file = null;
    String fName = null;
    DataOutputStream dos = null;
    try {
      fName = fileName;
      // A new record takes the first unused name from nextFileName, trying indexes 0 to 99,
      // creates the file and stores its URL in fileName; once 100 names are taken, an IOException
      // is thrown.
      if (fName == null) {
        int index = 0;
        boolean found = false;
        while (!found) {
          file = (FileHandle) Connector.open(nextFileName(index), 3);
          // name taken, try the next index
          if (!file.exists()) {
            file.createFile();
            if (!isPriority()) {
              pending = true;
            }
            fileName = file.getUrl();
            break;
          }
          if (++index == 100) {
            throw new IOException("max NMS Files reached");
          }
          file.close();
          file = null;
        }
      } else {
        file = (FileHandle) Connector.open(fName, 3);

        if (!file.exists()) {
          file.createFile();
        } else {
          // An existing file is deleted and recreated, so no bytes of the old, possibly longer,
          // text remain.
          file.delete();
          file.createFile();
        }
      }
      dos = (DataOutputStream) file.openOutputStream();
      // write to stream
      writeTo(dos);
    } finally {
      try {
        if (dos != null) {
          dos.close();
        }
      } finally {
        if (file != null) {
          file.close();
        }
      }
    }
  }

  /**
   * Hands the record to the SmsGateway singleton and returns its result; without a gateway, a
   * MessageException with the err0074NmsSender text is thrown.
   */
  public int send() throws MessageException, IOException {
    if (SmsGateway.getInstance() == null) {
      throw new MessageException(StringTable.err0074NmsSender);
    }
    return SmsGateway.getInstance().sendMessage(this);
  }

  @Override
  public String toString() {
    // The full form with names, address, channels and line breaks; save writes this text to each
    // file.
    return serialize(true, true);
  }

  /**
   * Name and number pair; index is its position in the list when the list is built from contacts,
   * and entries read from list.txt keep 0.
   */
  public static class AddressEntry {

    int index;
    public String name;
    public String address;

    public AddressEntry(String name, String address) {
      this.name = name;
      this.address = address;
    }

    /**
     * Decodes a line made by encode by shifting each character up by encKey[j] % 5 + 1, stepping j
     * through the key; when j reaches the end, that character reuses the previous shift and j
     * restarts at 0. Example: a key byte of 7 gives 3, so a stored > becomes A. The remainder
     * keeps the sign, so negative bytes give shifts from -3 to 1, and an empty key leaves the text
     * unchanged.
     */
    public AddressEntry(String str, byte[] encKey) {
      // decode record
      StringBuffer buf = new StringBuffer(str);
      int bufLen = buf.length();
      int key = 0;
      int j = 0;
      for (int i = 0; i < bufLen; i++) {
        if (j < encKey.length) {
          key = encKey[j] % 5 + 1;
          j++;
        } else {
          j = 0;
        }
        buf.setCharAt(i, (char) (buf.charAt(i) + key));
      }
      str = buf.toString();
      // Parse
      int p = str.indexOf("=");
      // The name is the text before the first =; a line with no = or with = at the start leaves
      // name null, which loadFileAddressList treats as a bad file.
      if (p > 0) {
        this.name = str.substring(0, p);
        this.address = str.substring(p + 1);
      }
    }

    public boolean hasDottedAddress() {
      return address.indexOf('.') != -1;
    }

    /**
     * Shifts name=address down by the same per-position sequence that the decoding constructor
     * adds back, so decoding with the same key restores the text.
     */
    public String encode(byte[] encKey) {
      // encode address
      StringBuffer buf = new StringBuffer();
      buf.append(name);
      buf.append("=");
      buf.append(address);
      int bufLen = buf.length();
      int key = 0;
      int j = 0;
      for (int i = 0; i < bufLen; i++) {
        if (j < encKey.length) {
          key = encKey[j] % 5 + 1;
          j++;
        } else {
          j = 0;
        }
        buf.setCharAt(i, (char) (buf.charAt(i) - key));
      }
      return buf.toString();
    }
  }
}
