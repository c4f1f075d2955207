/*
 * handle reads the comma-separated id list and calls requestLicenses. That method builds a
 * GetLicenseDto with the device id and sandbox flag, shows a ticker and fetches asynchronously.
 * The result callback either reports the error or passes each returned license to addLicense, and
 * it runs the URL's callback in both cases. Errors raised before the request is sent are caught in
 * handle.
 */
package garlenix.urlhandlers;

import app.core.AppLog;
import app.core.TextUtils2;
import app.core.ValueChecks;
import app.core.ValueConsumer;
import app.license.LicenseMessage;
import app.license.LicenseService;
import app.license.LicenseService2;
import app.maps.MapUrl;
import settings.AppSettings;
import app.ui3.AppController;

import java.util.Collection;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import fendelor.apps.common.DeviceIdentity;

/**
 * Handles {@code addlicense} URLs by requesting the licenses for the listed ids
 * and adding the returned ones.
 */
public class EnterLicenseHandler implements UrlHandler {
  private LicenseService licenseManager;

  public EnterLicenseHandler(LicenseService licenseManager) {
    this.licenseManager = licenseManager;
    ValueChecks.requireNonNull(licenseManager, "licenseManager must not be null!");
  }

  /**
   * Returns the device id bytes as hex. On failure the error is logged and null is sent in the
   * request instead.
   */
  private static String getDeviceId() {
    try {
      return TextUtils2.bytesToHex(DeviceIdentity.getInstance().getIdBytes());
    } catch (Exception e) {
      AppLog.logErrorTrace("getDeviceId failed! "+e.getMessage(),e);
      return null;
    }
  }

  private void requestLicenses(final MapUrl url, final String requestPrincipalList, final ValueConsumer<String> callback) {
    final boolean isSandbox = AppSettings.instance.isSandbox();
    GetLicenseDto request = new GetLicenseDto(
        getDeviceId(),
        parseIdList(requestPrincipalList),
        isSandbox,
        ""
    );
    AppController.setTicker(true, StringTable.fetchingLicenses);
    fetchLicense(request, new LicenseService2.LicenseCallback() {
      @Override
      public void onResult(Collection<LicenseDto> result, Exception error) {
        // On error, the message goes to the callback, the ticker is cleared and the URL callback
        // still runs; no license is added.
        if(error != null) {
          if (callback != null) {
            callback.apply(TextUtils2.messageOf(error));
          }
          AppController.setTicker(false, null);
          url.runCallback();
          return;
        }
        for (LicenseDto e : result) {
          addLicense(e, callback);
        }
        url.runCallback();
      }
    });
  }

  /**
   * Entries that carry errorInfo are skipped without a report. An entry without errorInfo whose
   * bytes addLicense rejects with null counts as a failure. Failures are logged and reported per
   * entry, so the remaining entries are still added.
   */
  private void addLicense(LicenseDto licenseDto, ValueConsumer<String> callback) {
    try {
      String errorInfo = licenseDto.errorInfo;
      if (errorInfo == null || errorInfo.length() == 0) {
        LicenseMessage res = new LicenseMessage();
        if (licenseManager.addLicense( TextUtils2.hexToBytes(licenseDto.license), res) == null) {
          throw new Exception("Adding license failed!");
        }
      }
    }
    catch( Exception ex ) {
      AppLog.logErrorTrace( "#requestAddLicense failed! " + ex.getMessage(), ex );
      if( callback != null) {
        callback.apply( ex.getMessage() );
      }
    }
  }

  /**
   * Example: "12,34" gives {12, 34}. A non-numeric entry makes Long.valueOf throw, and handle
   * catches and reports that.
   */
  private static long[] parseIdList(String str) {
    String[] ids = TextUtils2.split(str, ',', 99);
    long[] l = new long[ids.length];
    for(int i = 0; i < ids.length; i++) {
      l[i] = Long.valueOf(ids[i]);
    }
    return l;
  }

  @Override
  public void handle(UrlAction linker, MapUrl mapUrl, ValueConsumer<String> callback) {
    try {
      String principalList = mapUrl.getParams().getString("id");
      requestLicenses(mapUrl, principalList, callback);
    }
    catch ( Exception ex ) {
      AppLog.logErrorTrace( "GarlenixUrlHandlerEnterLicense " + ex.getMessage(),ex );
      if( callback != null ) {
        callback.apply( "\"" + mapUrl.getUrl() + "\" / " + TextUtils2.messageOf( ex ) );
      }
    }
  }

  @Override
  public boolean accepts( MapUrl mapUrl ) {
    if(mapUrl.getBaseUrl().equals("garlenix")) {
      return mapUrl.getPath().equalsIgnoreCase("addlicense");
    }
    return false;
  }

  /**
   * Overridable so the asynchronous license request can be replaced.
   */
  protected void fetchLicense(GetLicenseDto req, LicenseService2.LicenseCallback callback) {
    LicenseService2.instance.getLicenseAsync(req, callback);
  }


}
