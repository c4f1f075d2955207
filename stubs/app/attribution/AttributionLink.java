// Stand-in for the Mapbox Android map SDK's Attribution (renamed app.attribution.AttributionLink by this project): the text and url of one attribution link; links are equal when text and url are.
package app.attribution;

import java.util.Arrays;
import java.util.List;

public class AttributionLink {

    /** Feedback ("improve this map") links, shown only when telemetry display is on. */
    public static final List<String> hiddenUrls = Arrays.asList(
            "https://www.mapbox.com/feedback/",
            "https://www.mapbox.com/map-feedback/",
            "https://apps.mapbox.com/feedback/");

    private final String title;
    private final String url;

    public AttributionLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttributionLink)) {
            return false;
        }
        AttributionLink other = (AttributionLink) o;
        return title.equals(other.title) && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return 31 * title.hashCode() + url.hashCode();
    }
}
