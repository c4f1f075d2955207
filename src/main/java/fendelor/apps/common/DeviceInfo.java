/*
 * Describes the device platform as a lazily created singleton. Detection checks the app settings
 * in a fixed order: smartphone, legacy mode, simulated. Only when none of them holds does it read
 * the "microedition.platform" system property, and the vendor, phone id and flag bits come from
 * the tokens found there. The model is worked out separately and on demand from the "Model"
 * setting. A properties table is built once from the detected values, then copied into a
 * ConfigTable or appended to a text buffer.
 */
package fendelor.apps.common;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.VendorNames;

import java.util.Enumeration;
import java.util.Hashtable;

import mapsource.MapSourceType;

import settings.AppSettings;

public class DeviceInfo {
  /**
   * Null until the first getInstance; detection then runs once.
   */
  private static DeviceInfo instance;
  public int vendor;
  public int phoneId;
  public String model;
  public int modelCode;
  /**
   * Bit set tested by hasFlag; each detection branch sets its own value.
   */
  private int flags = 0;
  private Hashtable properties;
  public boolean useAltMode;
  public boolean useSecure;
  public int pageSize = 32;
  public String protocol = "1";
  private int mask = -47;
  public String falseValue = "false";
  public String trueValue = "true";
  public int mode = 0;
  /** Whether the device draws the OpenGL map views (3D and terrain). */
  public boolean supports3d;

  /**
   * Later calls return the same instance without running detection again. The first call also logs
   * the toString summary.
   */
  public static DeviceInfo getInstance() {
    if (DeviceInfo.instance == null) {
      DeviceInfo.instance = detectPlatform();
      if (DeviceInfo.instance != null) {
        AppLog.logInfo(DeviceInfo.instance.toString(), 10);
      }
    }
    return instance;
  }

  private static DeviceInfo detectPlatform() {
    DeviceInfo info = new DeviceInfo();
    // The order matters: a simulated smartphone takes this branch and never reaches the simulated
    // check below.
    if (AppSettings.instance.isSmartphone()) {
      info.vendor = 5;
      info.flags = 0x80;
      info.pageSize = 60;
      info.protocol = "2";
      info.useSecure = AppSettings.instance.hasBarometer();
      info.useAltMode = AppSettings.instance.requiresAltMode();
      info.supports3d = AppSettings.instance.supportsNavigationMap();
      return info;
    }
    if (AppSettings.instance.isLegacyMode()) {
      // The legacy branch fills a fresh instance of its own and returns that instead of info.
      DeviceInfo legacy = new DeviceInfo();
      legacy.vendor = 9;
      legacy.flags = 1984;
      legacy.pageSize = 60;
      legacy.protocol = "2";
      legacy.trueValue = "false";
      legacy.mode = 1;
      legacy.mask = 0;
      legacy.useAltMode = true;
      return legacy;
    }
    if (AppSettings.instance.isSimulated()) {
      info.vendor = 99;
      return info;
    }
    // If the property is missing, vendor becomes 0 and the empty string fails every token test, so
    // flags and phoneId keep their defaults of 0.
    String platform = System.getProperty("microedition.platform");
    if (platform == null) {
      info.vendor = 0;
      platform = "";
    } else {
      platform = platform.toLowerCase();
    }
    // Matching works on the lower-cased string. Within the first vendor token, a second token
    // picks vendor 2 with flags 32; otherwise the result is vendor 1 with flags 0.
    if (platform.indexOf("nokia") >= 0) {
      if (platform.indexOf("s60") >= 0) {
        info.vendor = 2;
        info.flags = 32;
      } else {
        info.vendor = 1;
        info.flags = 0;
      }
    } else if (platform.indexOf("sony") >= 0 || System.getProperty("com.sonyericsson.imei") != null) {
      info.vendor = 3;
      if (platform.indexOf("p1") >= 0) {
        info.phoneId = 1001;
        info.flags = 1;
      } else if (platform.indexOf("m600") >= 0) {
        info.phoneId = 1002;
        info.flags = 1;
      }
    } else if (platform.indexOf("jbed") >= 0) {
      info.vendor = 4;
    } else if (platform.toLowerCase().indexOf("samsung") >= 0 || platform.toLowerCase().indexOf("s8000") >= 0) {
      info.vendor = 6;
      info.flags = 0x1f;
    }
    return info;
  }

  /**
   * Reads the field without detecting, so it returns false before getInstance has run.
   */
  public static boolean isVendor(int vendor) {
    return instance != null && instance.vendor == vendor;
  }

  /**
   * True when any bit of flagMask is set in flags. For example, with flags 0x1f a mask of 0x10
   * gives true and a mask of 0x20 gives false.
   */
  public boolean hasFlag(int flagMask) {
    return (flagMask & this.flags) != 0;
  }

  /**
   * Copies every property, then lets the carrier add its own entries, and returns the same table.
   */
  public ConfigTable writeTo(ConfigTable table) {
    Hashtable props = this.getProperties();
    Enumeration keys = props.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      table.put(key, props.get(key));
    }
    AppSettings.instance.getCarrier().writeTo(table);
    return table;
  }

  /**
   * Appends each entry as " key='value'", for example " pi.vendor='5'". The order is that of the
   * Hashtable's enumeration, not the order of insertion.
   */
  public void appendTo(StringBuffer buffer) {
    Hashtable props = this.getProperties();
    Enumeration keys = props.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      buffer.append(" ");
      buffer.append(key);
      buffer.append("=");
      buffer.append("'" + (String) props.get(key) + "'");
    }
  }

  public int getMask() {
    return this.mask;
  }

  /**
   * While detection finds no model, model stays null and detectModel runs again on every call.
   * modelCode becomes 1 only for the third match below; otherwise it stays 0.
   */
  public int getModelCode() {
    if (this.model == null) {
      this.detectModel();
    }
    return this.modelCode;
  }

  /**
   * Skipped when simulated. The first two digit substrings give the same model name with code 0.
   */
  public String detectModel() {
    if (this.model == null && !AppSettings.instance.isSimulated()) {
      String model = AppContext.getApplication().getSetting("Model");
      if (model != null) {
        if (model.indexOf("5690") != -1) {
          this.model = "samsung1";
        } else if (model.indexOf("7710") != -1) {
          this.model = "samsung1";
        } else if (model.indexOf("9295") != -1) {
          this.model = "samsung1";
          this.modelCode = 1;
        }
      }
    }
    return this.model;
  }

  /**
   * A map that comes with the build, named by the application property "MapSource"; null when the
   * build names none or the application is not set yet.
   */
  public String getMapSource() {
    AppHost app = AppContext.getApplication();
    return app != null ? app.getSetting("MapSource") : null;
  }

  /**
   * The map type that reads the map of {@link #getMapSource()}; null when there is no such map or
   * no type recognizes its path.
   */
  public MapSourceType getMapSourceType() {
    String source = getMapSource();
    return source != null ? MapSourceType.forPath(source) : null;
  }

  /**
   * Built on first call from vendor and phoneId, so changes made to those fields later do not
   * show. All values are strings.
   */
  public Hashtable getProperties() {
    if (this.properties == null) {
      this.properties = new Hashtable();
      this.properties.put("pi.vendor", "" + this.vendor);
      this.properties.put("pi.phone", "" + this.phoneId);
      this.properties.put("pi.build_date", "07.09.2023");
      this.properties.put("pi.build_version", "4.1.2");
      this.properties.put("pi.language", "German");
    }
    return this.properties;
  }

  public String getVendorName() {
    return VendorNames.nameOf(vendor);
  }

  @Override
  public String toString() {
    // Example output: "Vendor: 3 Phone: 1001 Flags: 1".
    return new StringBuffer().append("Vendor: ").append(String.valueOf(this.vendor)).append(" Phone: ").append(
      String.valueOf(this.phoneId)).append(" Flags: ").append(String.valueOf(this.flags)).toString();
  }
}
