package fendelor.apps.common;

/**
 * Fixed consent values. ALLOWED and ALLOWED_SILENT carry the same flag, and so do the two denied
 * values, so silent can be told from not silent only by comparing references.
 */
public class Consent {
    public static final Consent ALLOWED = new Consent(true);
    public static final Consent DENIED = new Consent(false);
    public static final Consent DENIED_SILENT = new Consent(false);
    public static final Consent ALLOWED_SILENT = new Consent(true);
    private boolean allowed;

    private Consent(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return this.allowed;
    }
}
