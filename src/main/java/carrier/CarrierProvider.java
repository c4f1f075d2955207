/*
 * Resolves the device's network carrier from a name that the subclass supplies, and answers
 * platform questions by comparing getPlatform with Platform values. getCarrier calls
 * getCarrierName on first use, maps the name with findCarrier onto one of three shared CarrierInfo
 * constants, and caches the result in the carrier field. asExecutor adapts the abstract post
 * method to the Executor interface. CarrierInfo can write its name and raw name into a
 * ConfigTable.
 */
package carrier;

import app.base.Executor;
import app.core.AppLog;
import app.core.ConfigTable;

public abstract class CarrierProvider {

  protected double scale = 1.0;
  public static CarrierInfo TMOBILE_AT_CARRIER = new CarrierInfo("t-mobile-at", "T-Mobile Austria");
  public static CarrierInfo TELERING_CARRIER = new CarrierInfo("telering", "Telering");
  public static CarrierInfo OTHER_CARRIER = new CarrierInfo("Other", "Other");
  /**
   * Cache filled by the first getCarrier call; it stays null until then, and later calls return it
   * without asking the subclass again.
   */
  CarrierInfo carrier;

  public boolean isSupported() {
    return true;
  }

  public Executor asExecutor() {
    // Each call returns a new adapter whose execute only forwards to post, so when and on which
    // thread the runnable runs is decided by the subclass.
    return new Executor() {
      @Override
      public void execute(Runnable run) {
        CarrierProvider.this.post(run);
      }
    };
  }

  public abstract void post(Runnable runnable);

  public abstract Platform getPlatform();

  protected abstract String getCarrierName();

  public String normalizeName(String carrierName) {
    return carrierName;
  }

  /**
   * Matching is a case-insensitive substring search checked in order, so a name that contains both
   * patterns maps to the first one. A null name is logged and, like any name that matches neither
   * pattern, yields OTHER_CARRIER.
   */
  protected CarrierInfo findCarrier(String carrierName) {
    if (carrierName != null) {
      String n = carrierName.toLowerCase();
      if (n.indexOf("telering") != -1) {
        return TELERING_CARRIER;
      } else if (n.indexOf("t-mobile a") != -1) {
        return TMOBILE_AT_CARRIER;
      }
    } else {
      AppLog.logErrorLine("getCarrierFromName, carrierName == null!");
    }
    return OTHER_CARRIER;
  }

  public String getRawName() {
    return null;
  }

  public boolean isAndroid() {
    return this.getPlatform() == Platform.Android;
  }

  public boolean isIPhone() {
    return this.getPlatform() == Platform.iPhone;
  }

  public boolean isPc() {
    return this.getPlatform() == Platform.Pc;
  }

  public boolean isWeb() {
    return this.getPlatform() == Platform.Web;
  }

  public CarrierInfo getCarrier() {
    if (carrier == null) {
      String carrierName = getCarrierName();
      carrier = findCarrier(carrierName);
      // The raw name, possibly null, is stored on the shared static constant, so every reference
      // to that constant sees the latest value written here.
      carrier.setRawName(carrierName);
    }
    return carrier;
  }

  public SignalMetrics getMetrics() {
    return SignalMetrics.createZeroed();
  }

  public void setScale(double scale) {
    this.scale = scale;
  }

  public static class CarrierInfo {

    private final String name;
    private final String displayName;
    private String rawName;

    public CarrierInfo(String name, String displayName) {
      this.name = name;
      this.displayName = displayName;
    }

    public String getName() {
      return name;
    }

    /**
     * A null table is ignored. The raw-name key is written only when a raw name has been set, so
     * an unset raw name leaves that key unwritten by this call.
     */
    public void writeTo(ConfigTable c) {
      if (c != null) {
        c.put("carrier.name", getName());
        if (rawName != null) {
          c.put("carrier.rawname", getRawName());
        }
      }
    }

    public String getRawName() {
      return rawName;
    }

    public void setRawName(String carrierName) {
      this.rawName = carrierName;
    }

    @Override
    public String toString() {
      return "Carrier: " + getName();
    }

  }
}
