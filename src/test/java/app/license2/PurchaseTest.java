package app.license2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.license.LicenseManager;
import testing.MidpTestRunner;
import testing.Start;

@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A garlenix://buy link for the Pro licence opens the product list with the Pro first; its
     * details carry the store's offer, and 'Kaufen' runs the store's purchase flow, which the
     * billing stand-in answers unpaid: the payment failed notice, and the Pro stays locked.
     */
    @Test
    public void aPurchaseFromABuyLinkIsAnsweredUnpaidAndTheProStaysLocked() throws Exception {
        Start start = new Start().launch(true, null).closeFirstStartScreens();
        start.step("intent garlenix://buy?id=030000002CA04B70EA670FCE95E9339A0AA47416");
        assertTrue(start.describe(), Start.current() instanceof ProductListScreen);
        assertTrue(start.describe(), start.describe().contains("Freischalten"));

        start.step("choose Trailview Pro");
        for (int i = 0; i < 10 && !(Start.current() instanceof ProductDetailScreen); i++)
            start.step("wait 1");
        ProductDetailScreen details = (ProductDetailScreen) Start.current();
        Product pro = ProductCatalog.getInstance().findByKey("030000002CA04B70EA670FCE95E9339A0AA47416");
        assertNotNull(pro.offer);
        assertEquals(pro.productId, pro.offer.productId);

        start.step("choose Kaufen");
        for (int i = 0; i < 10 && !start.describe().contains("Bezahlung fehlgeschlagen!"); i++)
            start.step("wait 1");
        assertTrue(start.describe(), start.describe().contains("nicht bezahlt"));
        assertTrue(Start.current() == details);
        assertFalse(LicenseManager.getInstance().hasBaseLicense());
        assertTrue(pro.getActiveLicense() == null);
    }
}
