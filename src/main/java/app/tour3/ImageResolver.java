/*
 * Resolves img/ tokens to base64 data URIs and inc/ tokens to UTF-8 text, opening res/ paths
 * through ResourceLoader and pk/ paths as packs under the tour directory. A path ending in
 * .svg.black or .svg.dark opens the plain .svg and swaps its white for that colour first. Failures
 * come back as an "Error '...'" string rather than an exception, and other tokens give null so a
 * chain can ask further resolvers.
 */
package app.tour3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import app.core.ByteEncoders;
import app.io.FileJob;
import app.io.PackLoader;

import resources.ResourceLoader;

public class ImageResolver implements Resolver {

    /**
     * SVG colour variant: its name is the path suffix after ".svg." and is stripped to find the
     * source file.
     */
    static class ColorReplacement {

        private String name;

        private String hexColor;


        public ColorReplacement(String name, String hexColor) {
            this.name = name;
            this.hexColor = hexColor;
        }

        public String getSvgSuffix() {
            return ".svg" + "." + name;
        }
    }

    /**
     * Variants tried in array order by findColorReplacement.
     */
    private static ColorReplacement[] colorReplacements = new ColorReplacement[] {
            new ColorReplacement("black", "#000000"), new ColorReplacement("dark", "#808080") };

    /**
     * Only exact "#ffffff" and "#FFFFFF" are replaced. The result is encoded as UTF-8.
     */
    private static InputStream replaceColors(InputStream in, ColorReplacement replacement) throws UnsupportedEncodingException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            FileJob.copyStream(in, bos);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                // closing errors do not affect the copied data
            }
        }
        byte[] bytes = bos.toByteArray();
        String asString = new String(bytes, "UTF-8");
        asString = asString.replace("#ffffff", replacement.hexColor);
        asString = asString.replace("#FFFFFF", replacement.hexColor);
        ByteArrayInputStream bais = new ByteArrayInputStream(asString.getBytes("UTF-8"));
        return bais;
    }

    /**
     * E.g. "pk/icons/a.svg.dark" ends with ".svg.dark" and returns the dark variant; a path ending
     * in plain ".svg" returns null.
     */
    private static ColorReplacement findColorReplacement(String id) {
        for (ColorReplacement r : colorReplacements) {
            if (id.endsWith(r.getSvgSuffix())) {
                return r;
            }
        }
        return null;
    }

    /**
     * Subtype comes from the end of the name, except that SVG is found anywhere in it, so
     * "x.svg.black" still maps to svg+xml; other names give null.
     */
    private static String mimeType(String forName) {
        String fileType = null;
        if (forName.endsWith("jpg")) fileType = "jpeg";
        else if (forName.endsWith("png")) fileType = "png";
        else if (forName.contains(".svg")) fileType = "svg+xml";
        return fileType;
    }


    /**
     * A null stream gives a message string instead of a URI, and an unknown type throws, which
     * resolve turns into an error string; the stream is closed on every path.
     */
    private String toDataUri(String path, InputStream in) throws IOException {
        try {
            if (in == null) {
                return "No strem found for " + path;
            }
            String fileType = mimeType(path);
            if (fileType == null) {
                throw new RuntimeException("Unexpected input, not mime type "+path);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileJob.copyStream(in, bos);
            String base64 = ByteEncoders.encode(bos.toByteArray());
            // E.g. a png yields "data:image/png;base64," followed by the encoded bytes.
            return "data:image/" + fileType + ";base64," + base64;
        } finally {
            if (in != null) in.close();
        }
    }

    /**
     * A null stream gives a message string rather than null, so resolve still returns a
     * substitution for it.
     */
    private String readText(String path, InputStream in) throws IOException {
        try {
            if (in == null) {
                return "No stream found for " + path;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileJob.copyStream(in, bos);
            in.close();
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            if (in != null) in.close();
        }
    }

    private String basePath;

    private boolean packed;

    public ImageResolver(String tourDir) {
        this.basePath = tourDir;
        // A tour directory ending in .pk, in any case, selects the packed mode passed to
        // PackLoader.
        packed = tourDir.toLowerCase().endsWith(".pk");
    }

    public String resolve(String token) {
        if (token.startsWith("img/")) {
            try {
                // Drops the four-character "img/" prefix, leaving e.g. "pk/docs/a.png" for
                // openStream.
                String path = token.substring(4);
                return toDataUri(path, openStream(path));
            } catch (Exception e) {
                return "Error '" + e.getMessage() + "'";
            }
        } else if (token.startsWith("inc/")) {
            try {
                String path = token.substring(4);
                return readText(path, openStream(path));
            } catch (Exception e) {
                return "Error '" + e.getMessage() + "'";
            }
        }
        return null;
    }

    /**
     * Overridable; a colour variant opens the base SVG and rewrites its colours, any other path is
     * opened as given.
     */
    protected InputStream openStream(String path) throws UnsupportedEncodingException {
        InputStream in;
        ColorReplacement cr = findColorReplacement(path);
        if (cr != null) {
            // Removes "." plus the variant name: "a.svg.black" loses 6 characters and becomes
            // "a.svg".
            String baseName = path.substring(0, path.length()-cr.name.length()-1);
            in = replaceColors(openResource(baseName), cr);
        } else {
            in = openResource(path);
        }
        return in;
    }

    /**
     * Only res/ and pk/ prefixes open anything; any other path, or any error while opening, gives
     * null, which the callers report as a missing stream.
     */
    protected InputStream openResource(String path) {
        InputStream in = null;
        try {
            if (path.startsWith("res/")) {
                in = ResourceLoader.open(path.substring(4));
            } else if (path.startsWith("pk/")) {
                // The path after "pk/" is joined onto the tour directory.
                String png = path.substring(3);
                in = PackLoader.openPackageBasic(FileJob.joinPath(basePath, png), null, packed ? 0xa : 0);
            }
        } catch (Throwable e) {
            // resources that cannot be opened resolve to null
        }
        return in;
    }

}
