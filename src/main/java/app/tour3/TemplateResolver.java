/*
 * Adds template logic over a delegate resolver: "!" negation, the current image URL, numbered
 * detail image URLs, rating star states and if- conditionals, tried in that order before the token
 * goes to the delegate. Its own lookups of id, tourapi and image paths go back through resolve, so
 * they pass through the same logic. The settable useTourApi flag and imageIndex choose between
 * tour API image URLs and image files inside the pack.
 */
package app.tour3;

import app.core.TextUtils2;

public class TemplateResolver implements Resolver {

    private Resolver delegate;

    private boolean useTourApi;

    /**
     * Chooses which image currentdetailimage refers to, both in the API URL and in the pack file
     * name.
     */
    private int imageIndex;

    public TemplateResolver(Resolver delegate, boolean useTourApi, int imageIndex) {
        this.delegate = delegate;
        this.useTourApi = useTourApi;
        this.imageIndex = imageIndex;
    }

    /**
     * Replaces every char above 127 with a decimal character reference, e.g. 'ü' becomes "&#252;".
     */
    private static String escapeNonAscii(String of) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < of.length(); i++) {
            char ch = of.charAt(i);
            if (ch > 127) {
                sb.append("&#");
                sb.append((int) ch);
                sb.append(';');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * E.g. imageIndex 2 without the tour API resolves "img/pk/docs/main/image2.jpg", a data URI
     * from the delegate; with the API and a known id it gives the tourapi value plus id plus
     * "/image/2".
     */
    private String resolveImage(String token) {
        if (token.startsWith("currentdetailimage.png")) {
            String id = resolve("id");
            if (useTourApi && id != null) {
                return resolve("tourapi") + id + "/image/"+imageIndex;
            } else {
                return resolve("img/pk/docs/main/image" + imageIndex + ".jpg");
            }
        } else {
            return null;
        }
    }

    /**
     * The text between "detailimage" and ".png" is the image number: "detailimage3.png" gives the
     * tourapi value plus id plus "/image/3".
     */
    private String resolveDetailImage(String token) {
        String image = TextUtils2.substringBetween(token, "detailimage", ".png");
        if (image != null) {
            String id = resolve("id");
            return resolve("tourapi") + id + "/image/" + image;
        } else {
            return null;
        }
    }

    /**
     * Token form if-name-then-else split into at most four parts: "if-id-yes-no" gives "yes" when
     * id resolves and "no" otherwise; a missing else part gives an empty string, and the else part
     * may itself contain dashes.
     */
    private String resolveConditional(String token) {
        if (token.startsWith("if-")) {
            String[] parts = TextUtils2.split(token, '-', 4);
            String token1 = parts[1];
            String s2 = parts[2];
            String s3 = parts.length > 3 ? parts[3] : "";
            String result = resolve(token1);
            boolean truth = result != null;
            return truth ? s2 : s3;
        } else {
            return null;
        }
    }

    /**
     * Reads the rating straight from the delegate and maps it to on or off for star n in
     * "rating-n": rating 0 or 1 lights only star 0, rating 2 lights stars 0 to 2, 3 or more lights
     * all; e.g. rating 2 with "rating-3" gives "off".
     */
    private String resolveRating(String token) {
        if (token.startsWith("rating-")) {
            String rating = delegate.resolve("rating");
            if (rating != null) {
                int ratingInt = Integer.valueOf(rating);
                int forValueInt = Integer.valueOf(token.substring("rating-".length()));
                if (ratingInt <= 1) {
                    if (forValueInt == 0)
                        return "on";
                    else
                        return "off";
                } else if (ratingInt == 2) {
                    if (forValueInt <= 2)
                        return "on";
                    else
                        return "off";
                } else if (ratingInt >= 3) {
                    return "on";
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public String resolve(String token) {
        // "!x" gives "true" when x resolves to null and null otherwise, so it also works as the
        // condition of an if- token.
        if (token.startsWith("!")) {
            String result = resolve(token.substring(1));
            return result == null ? "true" : null;
        }
        String withOriginal = resolveImage(token);
        if (withOriginal != null)
            return withOriginal;
        String detailImage = resolveDetailImage(token);
        if (detailImage != null)
            return detailImage;
        String ratingFor = resolveRating(token);
        if (ratingFor != null)
            return ratingFor;
        String conditional = resolveConditional(token);
        if (conditional != null)
            return conditional;
        String s = delegate.resolve(token);
        // Only title and description are turned into character references, after the delegate
        // lookup.
        if ("description".equals(token) || "title".equals(token)) {
            s = escapeNonAscii(s);
        }
        return s;
    }

    public void setImageIndex(int image) {
        this.imageIndex = image;
    }

    public void setUseTourApi(boolean useTourApi) {
        this.useTourApi = useTourApi;
    }
}
