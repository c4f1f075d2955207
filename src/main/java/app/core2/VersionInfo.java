/*
 * Supplies fixed version text for display and a key=value form for configuration output. The
 * edition label in getVersionText and getEditionName depends on whether LicenseManager reports a
 * base license.
 */
package app.core2;

import app.core.DateUtil;
import app.license.LicenseManager;
import java.util.Date;
import java.util.Objects;

public class VersionInfo {
    public static Date expiryDate = DateUtil.dateOf(2029, 5, 30, 23, 59, 0, 0);

    public static String getVersionText() {
        Objects.toString(expiryDate);
        LicenseManager.getInstance().hasBaseLicense();
        return "version: 4.1.2 (" + (LicenseManager.getInstance().hasBaseLicense() ? "ape@map Pro" : "Standard Version")
                + ")\nlanguage: German\nbuild time: 07.09.2023";
    }

    /**
     * Every pair, including the last, is followed by separator, so a newline separator gives three
     * lines that each end in a newline.
     */
    public static String toConfigString(String separator) {
        return new StringBuffer().append("garlenix_version=").append("4.1.2").append(separator).append("garlenix_language=")
                .append("German").append(separator).append("garlenix_build_time=").append("07.09.2023").append(separator)
                .toString();
    }

    public static String getEditionName() {
        return LicenseManager.getInstance().hasBaseLicense() ? "ape@map Pro 4.1.2" : "ape@map SV 4.1.2";
    }
}
