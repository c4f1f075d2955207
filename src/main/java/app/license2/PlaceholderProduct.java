/*
 * Product holding only two strings, used as list headings.
 */
package app.license2;

public class PlaceholderProduct extends Product {
    public PlaceholderProduct(String str, String str2) {
        super(null, null, str, str2, "", null, null);
    }
}
