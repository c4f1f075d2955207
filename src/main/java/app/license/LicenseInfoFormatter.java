/*
 * Turns a web license info record into three display lines and joins them into one text. The lines
 * are the license code, the bound device count against the maximum, and a date.
 */
package app.license;

import app.core.DateUtil;
import app.core.TextUtils2;

import java.util.Date;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;

public final class LicenseInfoFormatter {

    /**
     * Erstellt den Infotext zu den Aktivierungen einer Lizenz.
     */
    public static StringBuffer buildLicenseInfoText(WebLicenseInfoDto i) {
        new Date(i.getFirstBindTimeStamp() + ((long)i.getMaxBindDuration() * 3600 * 24 * 1000));

        StringBuffer fulltxt = new StringBuffer();
        // Each line is followed by a blank line, including the last one.
        for(String line : buildInfoLines(i)) {
            fulltxt.append(line);
            fulltxt.append("\n\n");
        }
        return fulltxt;
    }

    public static String[] buildInfoLines(WebLicenseInfoDto i) {
        // The date is the first bind time plus maxBindDuration days in milliseconds. The long cast
        // matters: 30 days is already 2,592,000,000 ms, which is beyond the int range.
        Date aponaxKsBestimmungDatum = new Date(i.getFirstBindTimeStamp() + ((long)i.getMaxBindDuration() * 3600 * 24 * 1000));

        return new String[] {
            TextUtils2.fillTemplate(StringTable.licenseCodeLabel, new String[] {
                String.valueOf(i.getGroupIdShort())}),

            TextUtils2.fillTemplate(StringTable.deviceCountActivated, new String[] {
                (String.valueOf(i.getCurBindCount())), (String.valueOf(i.getMaxBindCount()))}),

            TextUtils2.fillTemplate(StringTable.activatableOnNewDevice, new String[] {
                DateUtil.formatDateDotted(aponaxKsBestimmungDatum)})
        };
    }
}
