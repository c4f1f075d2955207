package app.tour3;

import app.core.TextUtils2;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import app.io.FileJob;
import app.io.LineReader;
import app.io.PackLoader;

import activity.ActivityType;
import app.pack.PackLocator;
import app.tour2.Difficulty;
import app.tour2.TrackInfo;

public class TourDescriptor extends Difficulty {

    /**
     * Number of images found in sequence by parseImages; bounds the hasimageN answers.
     */
    private int imageCount;

    /**
     * Keys read by resolve; stats are stored under both their German label and an English alias.
     */
    private HashMap<String, String> properties = new HashMap<String, String>();

    public TourDescriptor(String descriptorPath, boolean compressed) {
        try {
            PackLocator trackDataLoc = new PackLocator(descriptorPath);
            TrackInfo trackInfo = new TrackInfo(trackDataLoc.getPath());
            // The first id is the track's gpx path; parseDescription may replace it with a
            // GT-prefixed number.
            properties.put("id", trackInfo.gpxPath);
            ActivityType at = ActivityType.fromIndex(trackInfo.gradeIndex);
            properties.put("tourtype", at != null ? at.getIconFile() : "wandern.svg");

            // read descriptor, skipping comment lines
            InputStream in = PackLoader.openPackageBasic(descriptorPath.endsWith("tour.txt") ? descriptorPath : FileJob.joinPath(descriptorPath, "tour.txt"), null, compressed ? 0xa : 0);
            StringBuffer sb = new StringBuffer();
            try {
                LineReader reader = new LineReader(in);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with a line break, so the parsers see one long string.
                    if (!line.startsWith("/*")) sb.append(line).append('\n');
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }

            String lineWise = sb.toString();

            parseStats(lineWise);
            parseDescription(lineWise);
            parseImages(lineWise);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Replaces each run of tags, including whitespace between adjacent tags, by one space, then
     * collapses repeated spaces and trims: "<b>12</b> <i>km</i>" becomes "12 km".
     */
    private static String stripTags(String in) {
        String result = in;
        result = result.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", " ");
        String searchFor = "  +";
        String replaceBy = " ";
        result = result.replaceAll(searchFor, replaceBy);
        result = result.trim();
        return result;
    }


    /**
     * Counts the pieces of text left between matches of the regex "on.png" and subtracts one, so
     * "a on.png b on.png c" gives 2, text without a match gives 0 and empty input gives -1.
     */
    private static int countStars(String input) {
        Scanner s = new Scanner(input);
        s.useDelimiter("on.png");
        int n = -1;
        while (s.hasNext()) {
            String next = s.next();
            if (next != null) n++;
        }
        return n;
    }

    private void parseDescription(String input) {
        int pos = input.indexOf("BESCHREIBUNG");
        // The title is the text starting one character after "BESCHREIBUNG" up to the next "</b>",
        // with tags stripped.
        String beschreibung = input.substring(pos + "BESCHREIBUNG".length() + 1,
                input.indexOf("</b>", pos));
        beschreibung = stripTags(beschreibung);
        properties.put("title", beschreibung.trim());

        int verlaufIndex = input.indexOf("verlauf:");
        // The description starts a fixed 11 characters after "verlauf:" and ends at the info link
        // if one follows, otherwise at the profile image marker; the link also supplies
        // wwwinfourl.
        int infoUrlIndex = input.indexOf("<a href=http://www.gps-tour.info", verlaufIndex);
        int end;
        if (infoUrlIndex > 0) {
            String trimmed = input.substring(infoUrlIndex);
            String infoUrl = TextUtils2.substringBetween(trimmed, "<a href=", ">Mehr Info im WWW");
            if (!TextUtils2.isNullOrEmpty(infoUrl)) {
                properties.put("wwwinfourl", infoUrl);
            }
            end = infoUrlIndex;
        } else {
            end = input.indexOf("<img src=#profil align=center>", verlaufIndex);
        }
        String text = input.substring(verlaufIndex + "verlauf:".length()+11, end);
        properties.put("description", text);
        // E.g. a later link "de/touren/detail.1234.html" sets id to "GT" plus 1234 as padded by
        // padToSixDigits, replacing the gpx path.
        int start = input.indexOf("de/touren/detail.", end);
        int endOfNum = -1;
        if (start >= 0)
            endOfNum = input.indexOf(".html", start);
        if (start >= 0 && endOfNum > start) {
            start += "de/touren/detail.".length();
            String num = input.substring(start, endOfNum);
            properties.put("id", "GT"+TextUtils2.padToSixDigits(num));
        }
    }

    private void parseImages(String input) {
        Scanner sc = new Scanner(input);
        // Splits on whitespace or the literal 'img src=' with its quotes.
        sc.useDelimiter("\\s+|'img src='"); // with quotes
        HashMap<String,String> cacheConf = new HashMap<String, String>();
        int d = 0;
        while (sc.hasNext()) {
            String token = sc.next();
            if (token.endsWith("jpg") || token.endsWith("png")) {
                int sepIndex = token.indexOf('=');
                if (sepIndex != -1) {
                    // Counts image0, image1 and so on in order: a jpg or png token whose value
                    // after '=' starts with the next expected name advances the count, so a text
                    // with only image0 and image2 gives 1.
                    boolean present = token.substring(sepIndex + 1).startsWith("image"+d);
                    if (present) {
                        d++;
                    }
                }
            }
        }
        properties.put("imagecount", String.valueOf(d));
        this.imageCount = d;
    }

    /**
     * Each stat runs from its label to the next unit (HM, km or Min), with tags stripped and the
     * label removed; for heights the replaceAll pattern is a regex alternation that removes
     * "Höhen" and "meter:" separately.
     */
    private void parseStats(String input) {
        int aIndex = input.indexOf("Höhen|meter:");
        if (aIndex != -1) {
            String cIndex = "HM";
            int dIndex = input.indexOf(cIndex, aIndex);
            String aSub = input.substring(aIndex + "Höhen|meter:".length(),
                    dIndex + cIndex.length());
            aSub = stripTags(aSub);
            aSub = aSub.replaceAll("Höhen|meter:", "");
            putPair("Höhen|meter:", "heightmeters", aSub);
        }
        aIndex = input.indexOf("Länge:");
        if (aIndex != -1) {
            String unit = "km";
            int endIndex = input.indexOf(unit, aIndex);
            String sub = input.substring(aIndex, endIndex + unit.length());
            sub = stripTags(sub);
            sub = sub.replaceAll("Länge:", "").trim();
            putPair("Länge:", "length", sub);
        }
        aIndex = input.indexOf("Gehzeit:");
        if (aIndex != -1) {
            String unit = "Min";
            int endIndex = input.indexOf(unit, aIndex);
            String sub = input.substring(aIndex, endIndex + unit.length());
            sub = stripTags(sub);
            sub = sub.replaceAll("Gehzeit:", "").trim();
            putPair("Gehzeit:", "duration", sub);
        }
        // Stars before "Schwierigkeit" become the difficulty name and stars between it and
        // "Erlebnis" the rating, which TemplateResolver's rating- tokens read.
        int starsIndex = input.indexOf("Schwierigkeit");
        String starsSection = input.substring(0, starsIndex);
        int firstStars = countStars(starsSection);
        if (firstStars != -1) {
            putPair("Schwierigkeit", "hardness", difficultyName(firstStars));
            int erlebnisIndex = input.indexOf("Erlebnis");
            if (erlebnisIndex != -1) {
                String secondStarsSection = input.substring(starsIndex,
                        erlebnisIndex);
                int secondStars = countStars(secondStarsSection);
                if (secondStars != -1) {
                    putPair("Erlebnis", "rating", String.valueOf(secondStars));
                }
            }
        }
    }

    private void putPair(String key, String alias, String value) {
        properties.put(key, value);
        properties.put(alias, value);
    }


    @Override
    public String resolve(String key) {
        // hasimageN is "true" for N below the parsed image count and null otherwise: with 3 images
        // hasimage2 is "true" and hasimage3 null.
        if (key.startsWith("hasimage")) {
            int i = Integer.valueOf(key.substring("hasimage".length()));
            return i < imageCount ? "true" : null;
        }
        return properties.get(key);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
