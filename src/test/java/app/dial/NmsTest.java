/*
 * Runs the whole program on a prepared storage folder. It holds a one-level Probe map covering 47
 * to 48 N and 11 to 12 E, and one help-call template in nms/. The tests drive the menus through
 * Start steps and check the SMS that Robolectric's SmsManager shadow records. A second test saves
 * a template, restarts the program and reopens the template.
 */
package app.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NmsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * After a GPS fix on the Probe map, NMS > "Position versenden" sends the typed message with the
     * position as a data SMS to the NMS port of the typed number. A help-call template (priority
     * and silent) in nms/ is its own row in the NMS menu and sends its own text to its number.
     */
    @Test
    public void thePositionGoesBySmsToTheChosenNumberAndAHelpCallTemplateToItsOwn() throws Exception {
        // The files are written into the temporary folder before the program is given that folder.
        write("net/@files", "filelist\n");
        write("net/properties.mf", "maps_group=\n");
        write("maps/Probe/atlas.mf", "MapNickName=Probe\nmapType0=Level 0\nmapName0=ProbeL0\n");
        // A 512 by 512 pixel map split into 2 by 2 tiles of 256 pixels; its reference points span
        // 47 to 48 N and 11 to 12 E, so the later fix at 47.5, 11.25 lies on it.
        write("maps/Probe/L0/map.mf", "MapNickName=ProbeL0\nVersion=3\nMapWidth=512\nMapHeight=512\n"
                + "RefSection0=0,0,48.0,11.0,512,0,48.0,12.0,512,512,47.0,12.0\nMapName=Probe\nMapPrefix=map\n"
                + "MapPath=\nTiledColumns=2\nTiledRows=2\nTiledWidth=256\nTiledHeight=256\n");
        write("nms/sos.txt", "t=768;\nname=Bergrettung;\nadr=+43140;\nmsg=Hilfe! Unfall;\n");
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        Start.push(folder.getRoot());
        // The restart comes after the push so the program starts again with the prepared files in
        // place.
        start.restart();

        start.step("tap 20,760").step("choose Karten und mehr").step("choose Probe");
        start.step("tap 20,760").step("choose Gps").step("choose Verbinden").step("gps 47.5,11.25,600");
        start.step("tap 20,760").step("choose NMS").step("choose Position versenden")
                .step("type Adresse:=+4366412345").step("type Nachricht:=Bin am Gipfel").step("choose Senden");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("+4366412345", sms.getLastSentDataMessageParams().getDestinationAddress());
        // The message is sent as a data SMS to port 7500, not as plain text.
        assertEquals(7500, sms.getLastSentDataMessageParams().getDestinationPort());
        // 47.5 degrees is written as 47:30:00 and 11.25 as 11:15:00. The sent text starts with t=1
        // and carries the typed message.
        assertEquals("t=1;\nloc=47:30:00,11:15:00;\nmsg=Bin am Gipfel;\n", text(sms));

        start.step("tap 20,760").step("choose NMS").step("choose Bergrettung").step("choose Senden");
        assertEquals("+43140", sms.getLastSentDataMessageParams().getDestinationAddress());
        // The template's own number and message are used, with the same position, and the sent
        // text again starts with t=1 even though the template file says t=768.
        assertEquals("t=1;\nloc=47:30:00,11:15:00;\nmsg=Hilfe! Unfall;\n", text(sms));
    }

    /** A message saved with a semicolon in its text opens with its whole text after a restart. */
    @Test
    public void aSavedMessageKeepsTheTextAfterASemicolon() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("tap 20,760").step("choose NMS").step("choose NMS Verwaltung").step("choose Neue Vorlage")
                .step("type Adresse:=+43140").step("type Nachricht:=Hilfe; Unfall am Grat").step("choose Speichern");
        // The restart makes the template come back from storage, not from memory.
        start.restart();
        start.step("tap 20,760").step("choose NMS").step("choose NMS Verwaltung").step("choose +43140");
        // The full text after the semicolon must be shown, so a ';' inside the message must not
        // end the value.
        assertTrue(start.describe(), start.describe().contains("= Hilfe; Unfall am Grat\n"));
    }

    private static String text(ShadowSmsManager sms) {
        return new String(sms.getLastSentDataMessageParams().getData(), StandardCharsets.UTF_8);
    }

    private void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Nested names such as maps/Probe/L0/map.mf need their folders created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
