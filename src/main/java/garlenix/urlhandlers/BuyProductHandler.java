/*
 * Starts a license purchase for the product whose id comes from the URL's id parameter. The work
 * runs later on the display thread, so any failure there is logged and reported to the callback
 * rather than thrown to the caller of handle.
 */
package garlenix.urlhandlers;

import app.core.AppLog;
import app.core.ByteData;
import app.core.TextUtils2;
import app.core.ValueChecks;
import app.core.ValueConsumer;
import app.license.ContentLicense;
import app.license.LicenseService;
import app.maps.MapUrl;

import javax.microedition.lcdui.DisplayManager;

import shared.onyx.lang.StringTable;

public final class BuyProductHandler implements UrlHandler {
  private LicenseService licenseManager;

  public BuyProductHandler(LicenseService licenseManager) {
    this.licenseManager = licenseManager;
    ValueChecks.requireNonNull(licenseManager, "licenseManager must not be null!");
  }

  /**
   * The id text is converted through ByteData and its bytes are used as the lookup key. getProduct
   * turns a miss into an exception with the noProductFor text.
   */
  private ContentLicense findProduct(String id) {
    ByteData ad = new ByteData(id);
    ContentLicense p = licenseManager.findContent(ad.data);
    return p != null ? p : null;
  }

  private ContentLicense getProduct(String id) {
    ContentLicense p = findProduct(id);
    if ( p == null ) {
      throw new RuntimeException( TextUtils2.fillTemplate( StringTable.noProductFor, new String[] { "" + id } ) );
    }
    return p;
  }

  /**
   * Falls back to toString when the exception has no message.
   */
  private static String describeError(Exception e) {
    if(e.getMessage() != null) return e.getMessage();
    return e.toString();
  }

  // + UrlHandler =================================================================================

  @Override
  public void handle(UrlAction linker, final MapUrl mapUrl, final ValueConsumer<String> callback) {
    DisplayManager.getDisplay(null).callSerially(new Runnable() {
      @Override
      public void run() {
        try {
          licenseManager.fetchLicense(getProduct(mapUrl.getParams().getString("id")));
        } catch(Exception ex) {
          AppLog.logErrorTrace("GarlenixUrlHandlerBuyProduct " + ex.getMessage(), ex);
          if (callback != null) {
            // The report is the quoted URL, a slash, and the error text.
            callback.apply("\"" + mapUrl.getUrl() + "\" / " + describeError(ex));
          }
        }
      }
    });
  }

  @Override
  public boolean accepts( MapUrl mapUrl ) {
    return mapUrl.getBaseUrl().equals("garlenix") && mapUrl.getPath().equalsIgnoreCase("buy");
  }
}
