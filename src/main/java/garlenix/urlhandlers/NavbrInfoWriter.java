package garlenix.urlhandlers;

import app.core.TextUtils2;
import app.core2.AppRoot;
import fendelor.apps.common.DeviceIdentity;
import resources.ResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

/**
 * What identifies this installation to the licence server and in support mails: the patch text
 * bundled with the program (the build's product variant, sent with every licence request), and a
 * request id kept in the properties. Licences bound to a request id only count while it stays the
 * same; a new id is made when the licence store is removed.
 */
public class NavbrInfoWriter {
  /** Property that keeps the request id. */
  private static final String REQUEST_ID = "licenseRequestId";

  /** Bundled resource holding the patch text. */
  private static final String PATCH_RESOURCE = "patch.txt";

  private static final SecureRandom random = new SecureRandom();

  /**
   * @return the patch text bundled with the program, without surrounding blanks
   * @throws IllegalStateException when the program carries no patch text, since no licence request
   *         can be made without it
   */
  public static String readPatchText() {
    InputStream in = ResourceLoader.open(PATCH_RESOURCE);
    if (in == null) {
      throw new IllegalStateException("no patch text (" + PATCH_RESOURCE + ") bundled");
    }
    try {
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int read;
        while ((read = in.read(buffer)) >= 0) {
          out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), "UTF-8").trim();
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("reading " + PATCH_RESOURCE + " failed: " + e.getMessage(), e);
    }
  }

  /**
   * @return the request id of this installation; the first call makes and stores one
   */
  public static synchronized int getOrCreateId() {
    int id = AppRoot.getInstance().getInt(REQUEST_ID);
    if (id == 0) {
      id = storeNewId();
    }
    return id;
  }

  /**
   * Makes and stores a new request id, so licences bound to the former id no longer count.
   *
   * @return the new id; never 0, since a licence with request id 0 is bound to no installation
   */
  public static synchronized int storeNewId() {
    int id;
    do {
      id = random.nextInt(Integer.MAX_VALUE);
    } while (id == 0);
    AppRoot.getInstance().setProperty(REQUEST_ID, Integer.toString(id));
    return id;
  }

  /**
   * @param separator text between the lines, e.g. "\n"
   * @return the support lines: device id, request id and patch text; a value that cannot be read
   *         is given as its error
   */
  public static String buildNavbrInfo(String separator) {
    StringBuffer sb = new StringBuffer();
    sb.append(separator);
    sb.append("Device: ");
    try {
      sb.append(TextUtils2.bytesToHex(DeviceIdentity.getInstance().getIdBytes()));
    } catch (Throwable e) {
      sb.append(e);
    }
    sb.append(separator);
    sb.append("Request id: ").append(getOrCreateId());
    sb.append(separator);
    sb.append("Patch: ");
    try {
      sb.append(readPatchText());
    } catch (RuntimeException e) {
      sb.append(e.getMessage());
    }
    sb.append(separator);
    return sb.toString();
  }
}
