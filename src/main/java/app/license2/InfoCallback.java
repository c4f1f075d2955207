/*
 * Forwards the result of a one-group license search to the screen that owns the pressed info task,
 * along with that task's product name.
 */
package app.license2;

import app.license.LicenseService2;

import java.util.Collection;

import shared.onyx.web.dto.WebLicenseInfoDto;

class InfoCallback implements LicenseService2.SearchCallback {
    final LicenseInfoTask task;

    InfoCallback(LicenseInfoTask licenseInfoTask) {
        this.task = licenseInfoTask;
    }

    @Override
    public void onResult(Collection<WebLicenseInfoDto> collection, Exception exception) {
        this.task.screen.onInfoLoaded(this.task.productName, collection, exception);
    }
}
