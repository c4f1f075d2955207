/*
 * Talks to the license web API through three JSON clients: license info search, connecting
 * licenses to user tokens, and fetching licenses. The blocking methods make the requests, and the
 * async variants run them on the network executor and hand results to callbacks from onComplete.
 * collectLicenses ties local and server state together. It links the local licenses into the
 * product catalog, optionally connects the device's license checksums to the account's user
 * tokens, then searches for licenses the catalog lacks an active license for. checkBinding decides
 * offline whether a server license can still be activated on a device.
 */
package app.license;

import app.core.AppLog;
import app.core.ObjectList;
import app.core.TaskExecutor;
import app.core.Task;
import app.core.TextUtils2;
import app.core.ValueSupplier;
import app.core.ExecutorId;
import app.io.FileJob;
import app.io.ServerUrls;
import app.license2.Product;
import app.license2.ProductCatalog;
import app.maps.JsonClient;
import app.service2.Account;
import app.service2.TokenHelper;

import java.util.Collection;

import license.LicenseInfo;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.ConnectToUsertokenDto;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

public class LicenseService2 {
    public static LicenseService2 instance = new LicenseService2();
    /**
     * Each client gets its URL through a ValueSupplier, so the address is built from ServerUrls
     * when the client asks for it, not at construction.
     */
    private JsonClient<WebLicenseInfoDto>    infoSearchClient = new JsonClient<>(new ValueSupplier<String>(    ) { @Override public String getValue() { return urlOf("info"      );}}, WebLicenseInfoDto.class);
    private JsonClient<Integer>              connectClient    = new JsonClient<>(new ValueSupplier<String> () { @Override public String getValue() {return urlOf("connect2user");}}, Integer.class);
    private JsonClient<LicenseDto>           getLicenseClient = new JsonClient<>(new ValueSupplier<String> () { @Override public String getValue() {return urlOf("getlicense"  );}}, LicenseDto.class);

    /**
     * Appends the method name as a path segment to the license API base URL, e.g. info or
     * getlicense.
     */
    private static String urlOf(String method) { return FileJob.joinPath(ServerUrls.getInstance().buildUrl(ServerUrls.licenseApi), method);}

    public interface SearchCallback {
        void onResult(Collection<WebLicenseInfoDto> licenses, Exception e);
    }
    public interface LicenseCallback {
        void onResult(Collection<LicenseDto> licenses, Exception e);
    }

    /**
     * Only positive checksums are kept, so records without groupIds (checksum 0) are left out. A
     * null result from findLicenses gives an empty array.
     */
    private long[] collectGroupIds(LicenseService ls) {
        LicenseInfo[] info2 = ls.findLicenses(null);
        if (info2 != null) {
            ObjectList ls2 = new ObjectList();
            for (LicenseInfo li : info2) {
                long checksum = li.getChecksum();
                if (checksum > 0) {
                    ls2.add(checksum);
                }
            }
            int size = ls2.size();
            long[] ret = new long[size];
            for (int i=0; i<size; i++) {
                ret[i] = (long) ls2.elementAt(i);
            }
            return ret;
        }
        return new long[0];
    }

    /**
     * Returns null when there is no account, no user token, or when every server license has a
     * catalog product with an active license. Otherwise it returns the whole server list, not only
     * the missing entries. Licenses whose contentId has no product count as missing.
     */
    private Collection<WebLicenseInfoDto> collectLicenses(Account account, LicenseService licCache, boolean doConnect) throws Exception {
        if (account == null) return null;
        // Linking first lets getActiveLicense below reflect the local license cache.
        ProductCatalog.getInstance().linkLicenses(licCache);

        WebLicenseInfoSearchDto isd = new WebLicenseInfoSearchDto(TokenHelper.getUserTokens(account));

        // es gibt ja gar keine UserTokens
        if (isd.getUserTokens().length <= 0) return null;

        if (doConnect) {
            connectUser(account, licCache);
        }

        // Beim Server nachfragen, welche Lizensen für den aktuellen UserToken zur Verfügung stehen
        Collection<WebLicenseInfoDto> lics = searchLicenses(isd);
        int notAvailableValidLicenses = 0;
        for (WebLicenseInfoDto lic : lics) {
            Product p = ProductCatalog.getInstance().findByKey(lic.getContentId());
            if (p != null) {
                if (p.getActiveLicense() == null) {
                    notAvailableValidLicenses += 1;
                    AppLog.writeLog("notAvailableValidLicenses: " + notAvailableValidLicenses);
                }
            } else {
                AppLog.logErrorLine("No Product found for contentId: \"" + lic.getContentId() +"\"!");
                notAvailableValidLicenses += 1;
            }
        }
        return notAvailableValidLicenses > 0 ? lics : null;
    }

    public void collectLicensesAsync(final Account account, final LicenseService licCache, final boolean doConnect, final SearchCallback sc) {
        // The one-element array carries the result from onInit to onComplete.
        final Object[] ret = new Object[1];
        TaskExecutor.runOn(new Task(){
            @Override
            public void onInit() throws Exception {
                ret[0] = collectLicenses(account, licCache, doConnect);}

            @Override
            public void onComplete() {
                // Errors and null results are dropped without calling back, so the callback fires
                // only when licenses are missing.
                if (null != sc && error==null && ret[0] != null) sc.onResult((Collection<WebLicenseInfoDto>)ret[0], null);
            }
        }, ExecutorId.network);
    }

    private void connectUser(Account account, LicenseService licCache) throws Exception {
        // Die GroupIds sind die Checksummen der vorhandenen Lizenzen
        ConnectToUsertokenDto userConnectDto = new ConnectToUsertokenDto(TokenHelper.getUserTokens(account), collectGroupIds(licCache));

        // Nur ausführen, wenn es GroupIds und Usertokens zu verbinden gibt!
        if (userConnectDto.getGroupIdsShort().length > 0 && userConnectDto.getUserTokens().length > 0) {
            connectToUsertoken(userConnectDto);
        }
    }

    public int connectToUsertoken(ConnectToUsertokenDto dto) throws Exception {
        // The long answer from the server is narrowed to int.
        return (int) connectClient.queryLong(dto);
    }

    public Collection<LicenseDto> getLicense(GetLicenseDto dto) throws Exception {
        return getLicenseClient.queryList(dto);
    }

    public void getLicenseAsync(final GetLicenseDto dto, final LicenseCallback licCB) {
        final Object[] ret = new Object[1];

        TaskExecutor.runOn(new Task(){
            @Override
            public void onInit() throws Exception {ret[0] = getLicense(dto); }
            @Override
            public void onComplete() { if (null != licCB) if (error==null) licCB.onResult((Collection<LicenseDto>)ret[0], null); else licCB.onResult(null, (Exception) error);}
        }, ExecutorId.network);
    }

    public Collection<WebLicenseInfoDto> searchLicenses(WebLicenseInfoSearchDto dto) throws Exception {
        return infoSearchClient.queryList(dto);
    }

    public void searchLicensesAsync(final WebLicenseInfoSearchDto dto, final SearchCallback userCallback) {

        final Object[] licenses = new Object[1];

        TaskExecutor.runOn(new Task(){
            @Override
            public void onInit() throws Exception {

                licenses[0] = searchLicenses(dto);
                // The one-second pause runs on the network executor after the search and delays
                // the callback by that much.
                Thread.sleep(1000);
            }
            @Override
            public void onComplete() {
                if (null != userCallback) {
                    if(error==null) {
                        userCallback.onResult((Collection<WebLicenseInfoDto>)licenses[0], null);
                    } else {
                        userCallback.onResult(null, (Exception) error);
                    }
                }
            }
        }, ExecutorId.network);
    }

    /**
     * Prüft, ob die Lizenz auf dem Gerät (noch) aktiviert werden kann.
     * Ein Grund für die Ablehnung wird an result angehängt.
     */
    public boolean checkBinding(String deviceId, WebLicenseInfoDto i, StringBuffer result) {
        if(deviceId != null && i != null && i.deviceIdHistory != null) {
            // Dashes around the id make the match exact within the history, so device b does not
            // match the entry -ab-.
            String me = "-" + deviceId + "-";
            if (i.deviceIdHistory.contains(me)) {
                return true;
            }
        }

        // Only a count above the maximum rejects; a count equal to it still passes.
        if (i.getCurBindCount() > i.getMaxBindCount()) {
            if (result != null) result.append(TextUtils2.fillTemplate(StringTable.activationNoLongerPossibleUsed, new String[] {String.valueOf(i.getCurBindCount())}));
            return false;
        }

        // Both times become whole days since the epoch. With first binding on day 19000 and a
        // duration of 30, activation is refused from day 19031 on.
        int OAClient = (int) ((System.currentTimeMillis() / 1000) / 3600 / 24);
        int OAServer = (int) ((i.getFirstBindTimeStamp() / 1000) / 3600 / 24);
        if(OAClient > (OAServer + i.getMaxBindDuration())) {
            if (result != null) result.append(StringTable.activationExpired);
            return false;
        }
        return true;
    }
}
