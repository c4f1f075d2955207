package app.core;

/**
 * replace X, Y, Z, K placeholders in a string format with real values.
 */
public class UrlTemplate {
    private char[] sigils;
    private String[] parts;

    public UrlTemplate(String urlFormat) {
        // split the format at the placeholder markers
        String[] parts = TextUtils2.split(urlFormat, '@', 'c');

        // one placeholder letter per part, the first part has none
        this.sigils = new char[parts.length];

        // extract fixed content for each placeholder
        this.parts = parts;
        for (int i = 1; i < this.parts.length; i++) {
            // An empty part after a marker throws StringIndexOutOfBoundsException here.
            sigils[i] = this.parts[i].charAt(0);
            this.parts[i] = this.parts[i].substring(1);
        }
    }

    public String format(int xTileNumber, int yTileNumber, int zoomLevel) {
        return formatWith(xTileNumber, yTileNumber, zoomLevel, null);
    }

    public String formatWith(int xTileNumber, int yTileNumber, int zoomLevel, String apiKey) {
        // compose the url using the placeholders
        StringBuffer sb = new StringBuffer();
        sb.append(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            char placeholder = sigils[i];
            if (placeholder == 'X') {
                // append X number
                sb.append(xTileNumber);
            } else if (placeholder == 'Y') {
                // append Y number
                sb.append(yTileNumber);
            } else if (placeholder == 'Z') {
                // append zoom level
                sb.append(zoomLevel);
            } else if (placeholder == 'K' && apiKey != null) {
                // append api key
                sb.append(apiKey);
            }

            // append fixed content
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
