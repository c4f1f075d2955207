package app.tracksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.pack.PkHeader;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.StartTest;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourPageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The file name of the tour package the tests put in the tours folder. */
    private static final String NAME = "Seerunde_1_1_1_400_2_30_473000113000_0_T42.pk";

    /**
     * A tour package in the tours folder is listed by Tourensuche; chosen, its tour.trk is read
     * from the package and opened as the track, and the tour's page shows the values of its
     * description (with the note that the tour licence is missing) and its picture; the picture's
     * link opens the picture's page (from the tour API, as MIDlet.isOnline finds a connection here).
     */
    @Test
    public void aTourPackageOpensAsTheTrackWithItsPage() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("docs/main/tour.txt", utf8("<b>BESCHREIBUNG Seerunde am Achensee</b><img src=on.png><img src=on.png> Schwierigkeit"
                + " <img src=on.png><img src=on.png> Erlebnis\nGehzeit: 150 Min\n"
                + "Tourenverlauf:</b><p><br>Vom Parkplatz um den See.<img src=#profil align=center>\n<img src=image0.jpg >\n"));
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        entries.put("docs/main/image0.jpg", picture);
        Start start = chooseTour(entries);
        assertTrue(start.describe(), NavBrowser.instance.getFirstTrack().getPath().endsWith("/touren/" + NAME + "/tour.trk"));

        assertTrue(start.describe(), start.describe().matches("(?s).*dialog:\\s+Toureninfo\\s.*"));
        WebView web = shownPage();
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertEquals("file:///android_asset/www/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page, page.contains("<h2>Seerunde am Achensee</h2>") && page.contains("150 Min") && page.contains("middle"));
        assertTrue(page, page.contains("display:block;color:#b00000\">Touren-Aktivierung"));
        String data = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(picture);
        assertTrue(page, page.contains("<img src=\"" + data + "\""));

        Matcher link = Pattern.compile("<a href=\"([^\"]*/T42/image/0)\"").matcher(page);
        assertTrue(page, link.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        start.step("wait 1");
        String detail = shadowOf(shownPage()).getLastLoadDataWithBaseURL().data;
        assertTrue(detail, detail.contains("<img src=\"" + link.group(1) + "\""));
    }

    /** A tour whose description rates its difficulty but not its experience ("Erlebnis") still shows its page with its title. */
    @Test
    public void aTourWithoutAnExperienceRatingShowsItsPage() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("docs/main/tour.txt", utf8("<b>BESCHREIBUNG Seerunde am Achensee</b><img src=on.png><img src=on.png> Schwierigkeit\n"
                + "Tourenverlauf:</b><p><br>Vom Parkplatz um den See.<img src=#profil align=center>\n"));
        Start start = chooseTour(entries);
        assertTrue(start.describe(), start.describe().matches("(?s).*dialog:\\s+Toureninfo\\s.*"));
        String page = shadowOf(shownPage()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h2>Seerunde am Achensee</h2>"));
    }

    /** Starts on the map, puts the tour package NAME with its tour.trk and the given files in the tours folder, and chooses the tour in Tourensuche. */
    private Start chooseTour(Map<String, byte[]> entries) throws Exception {
        Start start = StartTest.startOnTheMap(folder.getRoot());
        entries.put("tour.trk", utf8("[track]\n(47.5,11.5)\n(47.52,11.52)\nname=Seerunde\ndoc=docs/main/tour.txt\n--start--\n"
                + "(47.5,11.5,900)\n(47.51,11.52,1100)\n(47.52,11.51,1300)\n"));
        writePackage(new File(folder.getRoot(), "navbr/touren/" + NAME), entries);
        Start.push(new File(folder.getRoot(), "navbr"));
        start.step("tap 20,760").step("choose SUCHE").step("choose Ortssuche").step("tap 324,18").step("choose Tourensuche");
        start.step("choose Wiederholen").step("wait 2").step("choose Seerunde").step("wait 2");
        return start;
    }

    /** The page in the dialog shown last. */
    private static WebView shownPage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            WebView web = find(dialogs.get(i).getWindow().getDecorView());
            if (dialogs.get(i).isShowing() && web != null) {
                return web;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = find(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /**
     * A package in the format app.pack.PkFileReader reads (PK1): the folder count, then per folder
     * its name's hash and the offset of its table, sorted by hash; each table holds the file count
     * and per file its name's hash, data offset (from the end of the folder index) and length. A
     * folder is named as the reader names it, ".pk" and the path below the package.
     */
    static void writePackage(File file, Map<String, byte[]> entries) throws Exception {
        writePackage(file, entries, null);
    }

    /**
     * With a header, a PK2 package as PkFileReader reads it: the header (PkHeader.writeHeader; the
     * reader takes its timestamp as the size of a part file), the folder index in longs, and each
     * file's data offset counted from the end of its folder's table; folders are named ".pk2...".
     */
    public static void writePackage(File file, Map<String, byte[]> entries, PkHeader header) throws Exception {
        boolean wide = header != null;
        String root = wide ? ".pk2" : ".pk";
        TreeMap<Integer, TreeMap<Integer, byte[]>> folders = new TreeMap<>();
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            int slash = e.getKey().lastIndexOf('/');
            String name = slash < 0 ? root : root + "/" + e.getKey().substring(0, slash);
            folders.computeIfAbsent(name.toLowerCase().hashCode(), k -> new TreeMap<>())
                    .put(e.getKey().substring(slash + 1).toLowerCase().hashCode(), e.getValue());
        }
        int headerSize = wide ? header.serializedSize() : 0;
        int indexEnd = headerSize + 4 + folders.size() * (wide ? 16 : 8);
        ByteArrayOutputStream tables = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<Integer> tableOffsets = new ArrayList<>();
        int tablesSize = 0;
        for (TreeMap<Integer, byte[]> files : folders.values()) {
            tablesSize += 4 + files.size() * 12;
        }
        DataOutputStream t = new DataOutputStream(tables);
        for (TreeMap<Integer, byte[]> files : folders.values()) {
            tableOffsets.add(indexEnd + t.size());
            int tableEnd = t.size() + 4 + files.size() * 12;
            t.writeInt(files.size());
            for (Map.Entry<Integer, byte[]> f : files.entrySet()) {
                t.writeInt(f.getKey());
                t.writeInt(tablesSize + data.size() - (wide ? tableEnd : 0));
                t.writeInt(f.getValue().length);
                data.write(f.getValue());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        if (wide) {
            header.writeHeader(o);
        }
        o.writeInt(folders.size());
        int i = 0;
        for (Integer hash : folders.keySet()) {
            if (wide) {
                o.writeLong(hash);
                o.writeLong(tableOffsets.get(i++));
            } else {
                o.writeInt(hash);
                o.writeInt(tableOffsets.get(i++));
            }
        }
        tables.writeTo(o);
        data.writeTo(o);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
