package fendelor.apps.common;

import app.core.ByteData;
import app.core.TextUtils2;
import app.keys.DeviceKeys;
import identity.IdentityProvider;
import settings.AppSettings;
import app.core2.AppRoot;

import shared.onyx.lang.StringTable;

/**
 * Singleton; cachedBytes is public static and is returned as-is once set, which bypasses the
 * stored property entirely.
 */
public class DeviceIdentity extends IdentityProvider {
  public static byte[] cachedBytes;
  private static final DeviceIdentity instance = new DeviceIdentity();

  private DeviceIdentity() {}

  public static String computeDeviceId() throws Exception {
    String deviceId = readDeviceId();
    // An id shorter than two characters is treated as absent.
    if (deviceId != null && deviceId.length()<2) {
      deviceId=null;
    }
    if (deviceId == null) throw new Exception("no device id found!");
    // The hex string produced here is decoded back to bytes by getIdBytes.
    return TextUtils2.bytesToHex(encodeId(deviceId));
  }

  public static DeviceIdentity getInstance() {
    return instance;
  }

  private static String readDeviceId() {
    String deviceId = AppContext.getApplication().getSetting("DeviceID");
    // The platform fallback is used only on a real device; in simulation a missing setting raises
    // the exception.
    if (!AppSettings.instance.isSimulated() && deviceId == null) {
      deviceId = AppSettings.instance.resolveDeviceId(null);
    }
    return deviceId;
  }

  public static void clearStoredId() {
    AppRoot.getInstance().setProperty("PROP0002", null);
  }

  /**
   * Drops the identity bytes kept in memory, so that the next getIdBytes resolves them again, for
   * example after the use of the hardware id was switched on or off.
   */
  public static void resetDeviceDir() {
    cachedBytes = null;
  }

  @Override
  public byte[] getIdBytes() {
    try {
      if (cachedBytes != null) return cachedBytes;

      String prop = AppRoot.getInstance().getProperty("PROP0002");
      // A literal "null" string may be stored in place of a real null, so it is normalised here.
      if ("null".equals(prop)) {
        prop = null;
      }
      String linkid = AppSettings.instance.resolveDeviceId(prop);

      byte[] idBuf;
      // Precedence: a resolved link id, then the stored property, then a freshly computed device
      // id.
      if (linkid != null) {
        idBuf = TextUtils2.hexToBytes(linkid);
      } else if (prop != null) {
        idBuf = TextUtils2.hexToBytes(prop);
      } else {
        idBuf = TextUtils2.hexToBytes(computeDeviceId());
      }

      // The resolved link id is written back whenever it differs, including when it is null, which
      // clears the stored value.
      if (prop == null || !prop.equals(linkid)) {
        AppRoot.getInstance().setProperty("PROP0002", linkid);
      }

      return idBuf;
    } catch (Throwable thr) {
      // Every failure, unchecked ones included, is rethrown as a checked Exception tagged with the
      // first-start message.
      throw sneakyThrow(new Exception(StringTable.err0119BluetoothFirstStart + "*" + thr));
    }
  }

  /**
   * Key of the records enciphered for this device. It comes only from the licence server's
   * activation and is not derived here, so the call refuses and locked records stay locked.
   *
   * @throws IllegalStateException always
   */
  public byte[] getDeviceKey() {
    throw new IllegalStateException(NO_DEVICE_KEY);
  }

  /**
   * Content key of this device for the given key bytes (null for the device alone). It comes only
   * from the licence server's activation and is not derived here, so the call refuses and locked
   * content stays locked.
   *
   * @throws IllegalStateException always
   */
  public DeviceKeys.ContentKey deriveKey(byte[] key, int length) {
    throw new IllegalStateException(NO_DEVICE_KEY);
  }

  /**
   * Key data of this device for documents enciphered without a content licence. It comes only
   * from the licence server's activation and is not derived here, so the call refuses.
   *
   * @throws IllegalStateException always
   */
  public ByteData getDeviceInfo(byte[] key, int length) {
    throw new IllegalStateException(NO_DEVICE_KEY);
  }

  /**
   * Content key (with its id) of this device for the given remote key number. It comes only from
   * the licence server's activation and is not derived here, so the call refuses and a map that
   * needs it is reported as not openable on this device.
   *
   * @throws IllegalStateException always
   */
  public DeviceKeys.ContentKey createContentKey(byte[] key, int remoteKeyNr) {
    throw new IllegalStateException(NO_DEVICE_KEY);
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
