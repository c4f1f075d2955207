package shared.onyx.web.dto;

/**
 * One licence in the licence server's answer to a {@link GetLicenseDto}: the licence bytes as a
 * hex string, or the reason why none was issued.
 */
public class LicenseDto {
    /** The licence, hex encoded; null when none was issued. */
    public String license;
    /** Why no licence was issued; null or empty when it was. */
    public String errorInfo;
    private WebLicenseInfoDto licenseInfo;

    public WebLicenseInfoDto getLicenseInfo() {
        return licenseInfo;
    }
}
