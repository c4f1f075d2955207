package app.attribution;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public class AttributionLinks {
    private final WeakReference<Context> contextRef;
    private final String html;
    private final boolean showMapboxAbout, showCopyright, showTelemetry;
    /**
     * Entries keep the order in which the span scan adds them, and entries that are equal under
     * AttributionLink's equality are stored once.
     */
    private final Set<AttributionLink> links = new LinkedHashSet<>();



    AttributionLinks(WeakReference<Context> ref, String html, boolean showTelemetry, boolean showCopyright, boolean showMapboxAbout) {
        contextRef = ref;
        this.html = html;
        this.showTelemetry = showTelemetry;
        this.showCopyright = showCopyright;

        this.showMapboxAbout = showMapboxAbout;
    }

    private static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    private boolean shouldShow(String url) {
        // A URL is kept only when both filters pass; with every flag true, every URL is kept.
        return passesTelemetry(url) && passesAbout(url);
    }

    private boolean passesTelemetry(String url) {
        return showTelemetry || !AttributionLink.hiddenUrls.contains(url);
    }

    private boolean passesAbout(String url) {
        return showMapboxAbout || !url.equals("https://www.mapbox.com/about/maps/");
    }

    /**
     * Copies exactly the characters the span covers, so a link whose text is "© Foo" spans 0 to 5
     * and yields "© Foo" before stripping.
     */
    private String textOf(SpannableStringBuilder ssb, URLSpan uSpan) {
        int sStart = ssb.getSpanStart(uSpan);
        int sEnd = ssb.getSpanEnd(uSpan);
        char[] sText = new char[sEnd - sStart];
        ssb.getChars(sStart, sEnd, sText, 0);
        return stripCopyright(String.valueOf(sText));
    }

    private void scanSpans() {
        // The cast assumes the parsed Spanned is a SpannableStringBuilder and throws
        // ClassCastException otherwise.
        SpannableStringBuilder ssb = (SpannableStringBuilder) fromHtml(html);
        URLSpan[] uSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        for (URLSpan uSpan : uSpans) {
            addLink(ssb, uSpan);
        }
    }

    private void addLink(SpannableStringBuilder ssb, URLSpan uSpan) {
        String url = uSpan.getURL();
        if (shouldShow(url)) {
            String text = textOf(ssb, uSpan);
            links.add(new AttributionLink(text, url));
        }
    }

    private String stripCopyright(String text) {
        if (!showCopyright) {
            String copyright = "©" + " ";
            if (text.startsWith(copyright)) {
                // The prefix is two characters, so "© Foo" becomes "Foo"; text without that exact
                // prefix, such as "©Foo", is returned unchanged.
                return text.substring(2, text.length());
            }
        }
        return text;
    }

    public Set<AttributionLink> getLinks() {
        return links;
    }

    /**
     * Adds to the existing set; build calls it right after construction, and getLinks is empty
     * before that.
     */
    protected void collectLinks() {
        scanSpans();
    }

    public static class AttributionBuilder {
        private String[] attributionParts;
        private boolean telemetryEnabled = true;
        private boolean copyrightEnabled = true;
        private boolean mapboxAboutEnabled = true;
        private final WeakReference<Context> contextRef;

        public AttributionBuilder(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * @param parts html fragments
         * @return concatenated html fragments
         */
        private String joinParts(String[] parts) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                // Empty fragments are skipped, and a null element throws NullPointerException
                // here.
                if (!part.isEmpty()) {
                    sb.append(part);
                }
            }
            return sb.toString();
        }

        public AttributionLinks build() {
            if (attributionParts == null) {
                throw new IllegalStateException("Using builder without providing attribution data");
            }
            String html = joinParts(attributionParts);
            AttributionLinks al = new AttributionLinks(contextRef, html, telemetryEnabled, copyrightEnabled, mapboxAboutEnabled);
            al.collectLinks();
            return al;
        }

        public AttributionBuilder setAttributionParts(String... strings) {
            this.attributionParts = strings;
            return this;
        }

        /**
         * Set if the copyright sign is kept in front of link texts.
         *
         * @param enabled visibility
         * @see #setTelemetryEnabled(boolean)
         */
        public AttributionBuilder setCopyrightEnabled(boolean enabled) {
            this.copyrightEnabled = enabled;
            return this;
        }

        /**
         * Set if links from the hidden url list are kept.
         *
         * @param enabled visibility
         * @see #setCopyrightEnabled(boolean)
         */
        public AttributionBuilder setTelemetryEnabled(boolean enabled) {
            this.telemetryEnabled = enabled;
            return this;
        }

    }
}
