/*
 * Merges several StyleProviders into one by asking them in array order and stopping at the first
 * that answers: the first apply call returning true, the first non-negative text render limit or
 * the first non-null style entry. With a null array the methods report nothing: false, -1 or null.
 */
package app.style2;

/**
 *
 * Chain of {@link StyleProvider}s: One's applyX methods are called first, if
 * the call was ineffective then the call is considered for next provider.
 *
 */
public class StyleProviderChain implements StyleProvider {

    /**
     * Providers in priority order, index 0 asked first; null entries are skipped by the apply
     * methods and getStyle.
     */
    private StyleProvider[] displayProviders;

    public StyleProviderChain(StyleProvider[] displayProviders) {
        this.displayProviders = displayProviders;
    }

    public boolean applyFillStyle(FillStyle fillStyle) {
        if (displayProviders == null)
            return false;
        for (int i = 0; i < displayProviders.length; i++) {
            StyleProvider next = displayProviders[i];
            if (next != null) {
                // Stops at the first provider that reports a change, so providers after it never
                // see this style; e.g. a StyleSheet with AlphaFillColor set placed first leaves
                // every later provider untouched.
                if (next.applyFillStyle(fillStyle)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean applyLineStyle(LineStyle lineStyle) {
        if(displayProviders==null) {
            return false;
        }
        for (int i = 0; i < displayProviders.length; i++) {
            StyleProvider next = displayProviders[i];
            if (next != null) {
                if (next.applyLineStyle(lineStyle)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getTextRenderLimit() {
        if (displayProviders != null) {
            for (StyleProvider sp : displayProviders) {
                // A negative value means this provider sets no limit, so the next one is asked; -1
                // comes back when no provider gives one.
                int rl = sp.getTextRenderLimit();
                if (rl >= 0) {
                    return rl;
                }
            }
        }
        return -1;
    }

    public StyleEntry getStyle(String name) {
        if (displayProviders == null) {
            return null;
        }
        for (int i = 0; i < displayProviders.length; i++) {
            StyleProvider styleProvider = displayProviders[i];
            if (styleProvider != null) {
                // A provider that lacks the name passes the lookup on, so an earlier provider's
                // entry hides a later one of the same name.
                StyleEntry se = styleProvider.getStyle(name);
                if (se != null) {
                    return se;
                }
            }
        }
        return null;
    }
}
