/*
 * Row button that fetches web license details for one product's group id and hands them to the
 * owning list screen through InfoCallback. The screen's ticker serves as a busy flag: it is set
 * here and cleared again in LicenseListScreen.onInfoLoaded.
 */
package app.license2;

import app.license.LicenseService2;
import app.ui.CommandItem;

import javax.microedition.lcdui.Ticker;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

class LicenseInfoTask extends CommandItem {
    final WebLicenseInfoDto info;
    final String productName;
    final LicenseListScreen screen;

    LicenseInfoTask(LicenseListScreen licenseListScreen, String str, WebLicenseInfoDto webLicenseInfoDto, String str2) {
        super(str);
        this.screen = licenseListScreen;
        this.info = webLicenseInfoDto;
        this.productName = str2;
    }

    @Override
    protected void onPressed() {
        // A new search starts only while getTicker() returns null.
        if (this.screen.getTicker() == null) {
            this.screen.setTicker(new Ticker(StringTable.loading));
            // The search covers only this row's group id, and its result reaches onInfoLoaded with
            // this task's product name as the title.
            LicenseService2.instance.searchLicensesAsync(new WebLicenseInfoSearchDto(new long[]{this.info.getGroupIdShort()}), new InfoCallback(this));
        }
    }
}
