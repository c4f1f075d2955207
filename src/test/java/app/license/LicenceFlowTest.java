package app.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.core2.VersionInfo;
import license.LicenseInfo;
import license.dialog.DialogForm;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A licence asked for by a garlenix://addlicense link and a licence number entered in Settings >
     * Lizenzen > 'Lizenz eingeben' both go to the licence server (the stand-in), which refuses
     * them: no licence is added and the Pro edition stays locked. A link whose ids are no numbers is
     * refused with a notice and asks the server nothing.
     */
    @Test
    public void licenceRequestsAreRefusedAndTheProStaysLocked() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        final List<GetLicenseDto> asked = new ArrayList<>();
        final List<LicenseDto> answered = new ArrayList<>();
        LicenseService2.instance = new LicenseService2() {
            @Override
            public Collection<LicenseDto> getLicense(GetLicenseDto dto) throws Exception {
                asked.add(dto);
                Collection<LicenseDto> answer = super.getLicense(dto);
                answered.addAll(answer);
                return answer;
            }
        };

        start.step("intent garlenix://addlicense?id=4711,4712").step("wait 3");
        assertEquals(1, asked.size());
        assertArrayEquals(new long[] {4711, 4712}, asked.get(0).groupIdsShort);
        assertEquals("5F3A9C0E12D4B786", asked.get(0).deviceId.toUpperCase());
        assertEquals(2, answered.size());
        for (LicenseDto refused : answered) {
            assertTrue(refused.errorInfo, refused.errorInfo.length() > 0);
            assertEquals(null, refused.license);
        }
        assertLocked();

        // ids that are no numbers: the link is refused before any request
        start.step("intent garlenix://addlicense?id=pro").step("wait 2");
        assertTrue(start.describe(), start.describe().contains("addlicense?id=pro"));
        assertEquals(1, asked.size());

        start.step("choose Ok").step("tap 20,760").step("choose Einstellungen").step("choose Lizenzen").step("choose Lizenz eingeben")
                .step("type Lizenzeingabe=4711").step("choose Weiter").step("wait 3");
        // the server's dialog with its reason (error=true, last=true), then the flow ends
        assertTrue(start.describe(), Start.current() instanceof DialogForm);
        start.step("choose Ok");
        assertTrue(start.describe(), start.describe().contains("Abgebrochen!"));
        assertLocked();
    }

    private static void assertLocked() {
        LicenseManager licences = LicenseManager.getInstance();
        assertFalse(licences.hasBaseLicense());
        assertTrue(VersionInfo.getEditionName(), VersionInfo.getEditionName().contains(" SV "));
        LicenseInfo[] held = licences.findLicenses(LicenseService.BASE_LICENSE.data);
        assertTrue(held == null || held.length == 0);
    }
}
