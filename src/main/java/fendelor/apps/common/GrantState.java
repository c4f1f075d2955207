package fendelor.apps.common;

import app.core.ValueSupplier;

/**
 * Result of an access check. Only GRANTED_TEMPORARY is temporary, and toString joins the two
 * parts, for example "grantedtmp".
 */
public class GrantState {
    public static GrantState GRANTED = new GrantState(true, false);
    public static GrantState GRANTED_TEMPORARY = new GrantState(true, true);
    public static GrantState NOT_GRANTED = new GrantState(false, false);
    private boolean granted;
    private boolean temporary;

    private GrantState(boolean granted, boolean temporary) {
        this.granted = granted;
        this.temporary = temporary;
    }

    /**
     * Only temporary grants give a supplier, and it calls TrialTimer.getRemaining each time it is
     * read, so the value keeps shrinking. For any other state the method returns null.
     */
    public ValueSupplier<Long> getRemainingSupplier() {
        if (this.isTemporary()) {
            return new ValueSupplier<Long>() {

                @Override
                public Long getValue() {
                    return TrialTimer.getRemaining();
                }
            };
        }
        return null;
    }

    public boolean isGranted() {
        return this.granted;
    }

    public boolean isTemporary() {
        return this.temporary;
    }

    @Override
    public String toString() {
        return (this.granted ? "granted" : "not-granted") + (this.temporary ? "tmp" : "");
    }
}
