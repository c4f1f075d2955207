/*
 * Singleton catalog over a fixed table of products, with lookups by product id, key bytes or
 * license info. filterProducts orders the unlicensed products into bands for display, based on
 * icon matches and the current position. linkLicenses sets the license, pendingLicense and
 * licenseInfo fields on the shared array that getProducts(false) returns, so every lookup
 * afterwards sees those links.
 */
package app.license2;

import app.core.AppLog;
import app.core.ByteData;
import app.core.CollectionUtils;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.license.ContentLicense;
import app.license.LicenseService;
import app.license.LicenseService2;
import license.LicenseInfo;
import settings.AppSettings;
import java.util.function.Predicate;

import java.util.Hashtable;
import java.util.Iterator;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

public class ProductCatalog {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ProductCatalog instance;

    /**
     * Screen created by init and replaced on each call.
     */
    private ProductListScreen loader;
    /**
     * Fixed table, in the order the lookups below scan it; the first two entries are marked
     * verified and locked, and findByName skips locked entries.
     */
    private Product[] products = new Product[]{new Product(LicenseService.ROOT_CHILD_1, "P15", "AustrianMap Skylink", StringTable.austrianMapDesc, "https://lic.trailview.example/wiki/index.php/Produkt_AustrianMap_Skylink", BoundingBox.EMPTY, LicenseService.ROOT_CHILD_1).markVerified().markLocked(), new Product(LicenseService.ROOT_CHILD_2, "P15", "AustrianMap Netwave", StringTable.austrianMapDesc, "https://lic.trailview.example/wiki/index.php/Produkt_AustrianMap_Netwave", BoundingBox.EMPTY, LicenseService.ROOT_CHILD_2).markVerified().markLocked(), new Product(LicenseService.BASE_LICENSE, "P01", "Trailview Pro", "Offline Karten mit Vorladen, alle Zoomstufen, 3D", "https://lic.trailview.example/wiki/index.php/Produkt_Trailview_Vollversion", BoundingBox.EMPTY, null), new Product(LicenseService.SECONDARY_LICENSE, "P05", "Trailview Tourenservice", "mehr als 70.000 Touren ", "https://lic.trailview.example/wiki/index.php/Produkt_Trailview_Tourenservice", BoundingBox.EMPTY, null), new Product(LicenseService.SUB_LICENSE_4, "P07", "Kompass Komplett", "Kompass Wanderkarte von Deutschland, Österreich, Nord-Italien", "https://lic.trailview.example/wiki/index.php/Produkt_Kompass_Karte_Komplett", BoundingBox.EMPTY, LicenseService.OPTIONAL_LICENSE), new Product(LicenseService.SUB_LICENSE_1, "P08", "Kompass Deutschland", "Kompass Wanderkarte von Deutschland", "https://lic.trailview.example/wiki/index.php/Produkt_Kompass_Karte_Deutschland", new BoundingBox(5.239999771118164d, 47.099998474121094d, 18.0d, 55.0d), LicenseService.OPTIONAL_LICENSE), new Product(LicenseService.SUB_LICENSE_2, "P09", "Kompass Österreich", "Kompass Wanderkarte von Österreich", "https://lic.trailview.example/wiki/index.php/Produkt_Kompass_Karte_Österreich", new BoundingBox(9.24899959564209d, 46.327999114990234d, 18.0d, 48.983001708984375d), LicenseService.OPTIONAL_LICENSE), new Product(LicenseService.SUB_LICENSE_3, "P10", "Kompass Nord-Italien", "Kompass Wanderkarte von Nord-Italien", "https://lic.trailview.example/wiki/index.php/Produkt_Kompass_Karte_Italien", new BoundingBox(6.7179999351501465d, 43.37300109863281d, 18.0d, 47.042999267578125d), LicenseService.OPTIONAL_LICENSE), new Product(LicenseService.SUB_LICENSE_6, "P11", StringTable.swissMapNorthWest, StringTable.swissMapNorthWestDesc, "https://lic.trailview.example/wiki/index.php/Produkt_SwissMap_NW", new BoundingBox(5.0d, 46.779998779296875d, 8.319999694824219d, 48.0d), LicenseService.SUB_LICENSE_5), new Product(LicenseService.SUB_LICENSE_7, "P12", StringTable.swissMapNorthEast, StringTable.swissMapNorthEastDesc, "https://lic.trailview.example/wiki/index.php/Produkt_SwissMap_NE", new BoundingBox(8.180000305175781d, 46.779998779296875d, 11.0d, 48.0d), LicenseService.SUB_LICENSE_5), new Product(LicenseService.SUB_LICENSE_8, "P13", StringTable.swissMapSouthEast, StringTable.swissMapSouthEastDesc, "https://lic.trailview.example/wiki/index.php/Produkt_SwissMap_SE", new BoundingBox(8.180000305175781d, 45.0d, 11.0d, 46.91999816894531d), LicenseService.SUB_LICENSE_5), new Product(LicenseService.SUB_LICENSE_9, "P14", StringTable.swissMapSouthWest, StringTable.swissMapSouthWestDesc, "https://lic.trailview.example/wiki/index.php/Produkt_SwissMap_SW", new BoundingBox(5.0d, 45.0d, 8.319999694824219d, 46.91999816894531d), LicenseService.SUB_LICENSE_5), new Product(LicenseService.ROOT_LICENSE, "P15", StringTable.austrianMap, StringTable.austrianMapDesc, "https://lic.trailview.example/wiki/index.php/Produkt_AustrianMap", BoundingBox.EMPTY, LicenseService.ROOT_LICENSE), new Product(LicenseService.LICENSE_GROUP_35, "P16", StringTable.corsica, StringTable.corsicaDesc, "https://lic.trailview.example/wiki/index.php/Produkt_Korsika", BoundingBox.EMPTY, LicenseService.LICENSE_GROUP_35), new Product(LicenseService.LICENSE_GROUP_36, "P17", StringTable.tuscany, StringTable.tuscanyDesc, "https://lic.trailview.example/wiki/index.php/Produkt_Toscana", BoundingBox.EMPTY, LicenseService.LICENSE_GROUP_36), new Product(LicenseService.LICENSE_GROUP_37, "P18", StringTable.madeira, StringTable.madeiraDesc, "https://lic.trailview.example/wiki/index.php/Produkt_Madeira", BoundingBox.EMPTY, LicenseService.LICENSE_GROUP_37)};

    private ProductCatalog() {
    }

    public static ProductCatalog getInstance() {
        if (instance == null) {
            instance = new ProductCatalog();
        }
        return instance;
    }

    public void release() {
    }

    /**
     * Builds a list of unlicensed products in three bands. The first band is an unlock heading
     * plus products whose icon matches a data block and whose region holds the coordinate, or that
     * have no region or no coordinate given. The second band is the headings plus matching
     * products outside the region; the third is all non-matching products. Example: A matches
     * inside, B matches outside and C has no match, giving unlock, A, blank heading (not on
     * Android), also-bought heading, B, C.
     */
    public static Product[] filterProducts(Product[] productArr, ByteData[] byteDataArr, Coordinate coordinate, boolean z) {
        int i;
        ObjectList objectList = new ObjectList();
        ObjectList objectList2 = new ObjectList();
        ObjectList objectList3 = new ObjectList();
        objectList.append(new PlaceholderProduct(StringTable.unlock, ""));
        if (!AppSettings.instance.isAndroid()) {
            objectList2.append(new PlaceholderProduct("", ""));
        }
        objectList2.append(new PlaceholderProduct(StringTable.customersAlsoBought, ""));
        int i2 = 0;
        for (Product product : productArr) {
            boolean matchesAny = matchesAny(product.icon, byteDataArr);
            // Products that already have a linked license are left out.
            if (product.license == null) {
                if (coordinate == null || product.region == null || product.region.containsPoint(coordinate)) {
                    i = 0;
                } else {
                    i = 1;
                }
                if (matchesAny) {
                    if (i == 0) {
                        objectList.append(product);
                    } else {
                        objectList2.append(product);
                    }
                } else {
                    objectList3.append(product);
                }
            }
        }
        // Appending the second and then the third band after the first keeps the band order fixed
        // whatever the input order.
        while (i2 < objectList2.size()) {
            objectList.append(objectList2.elementAt(i2));
            i2++;
        }
        for (i2 = 0; i2 < objectList3.size(); i2++) {
            objectList.append(objectList3.elementAt(i2));
        }
        // Copies the combined list into a Product array in the same order.
        Product[] products = new Product[objectList.size()];
        for (int i3 = 0; i3 < objectList.size(); i3++) {
            products[i3] = (Product) objectList.elementAt(i3);
        }
        return products;
    }

    /**
     * True when TextUtils2.regionMatches accepts any non-null block against the icon bytes over
     * the icon's length; a null block array never matches.
     */
    private static boolean matchesAny(byte[] bArr, ByteData[] byteDataArr) {
        if (byteDataArr == null) {
            return false;
        }
        for (int i = 0; i < byteDataArr.length; i++) {
            if (byteDataArr[i] != null && TextUtils2.regionMatches(bArr, 0, byteDataArr[i].data, 0, bArr.length)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unboxes the Long keys into a long array in the table's iteration order, which is not sorted.
     */
    private static long[] keysAsArray(Hashtable hashtable) {
        long[] jArr = new long[hashtable.size()];
        int i = 0;
        Iterator it = hashtable.keySet().iterator();
        while (it.hasNext()) {
            jArr[i] = ((Long) it.next()).longValue();
            i++;
        }
        return jArr;
    }

    /**
     * Returns the productId of every non-null product that has one, in input order; the first pass
     * filters, so the array length equals the number kept.
     */
    public static String[] getProductNames(Product[] productArr) {
        int i = 0;
        ObjectList objectList = new ObjectList();
        for (int i2 = 0; i2 < productArr.length; i2++) {
            if (!(productArr[i2] == null || productArr[i2].productId == null)) {
                objectList.append(productArr[i2]);
            }
        }
        String[] strArr = new String[objectList.size()];
        while (i < strArr.length) {
            strArr[i] = ((Product) objectList.elementAt(i)).productId;
            i++;
        }
        return strArr;
    }

    /**
     * Returns the first unlocked entry whose productId equals the argument, or null; a null
     * argument matches nothing.
     */
    public Product findByName(String str) {
        for (Product product : getProducts(false)) {
            if (!product.isLocked() && product.productId != null && product.productId.equals(str)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Returns the first entry, in table order, whose matches accepts the license info, or null.
     */
    public Product findMatching(LicenseInfo licenseInfo) {
        int i = 0;
        Product[] products = getProducts(false);
        if (products == null) {
            return null;
        }
        while (i < products.length) {
            if (products[i].matches(licenseInfo)) {
                return products[i];
            }
            i++;
        }
        return null;
    }

    /**
     * Converts the hex key string with hexToBytes and passes it to findByKeyBytes.
     */
    public Product findByKey(String str) {
        return findByKeyBytes(TextUtils2.hexToBytes(str));
    }

    /**
     * Scans for entries whose data passes startsWithBytes against the key. An entry without a
     * region is returned at once; otherwise the last matching entry with a region wins, or null if
     * none matched. For example, if entries 5 and 7 match and both have regions, entry 7 is
     * returned.
     */
    public Product findByKeyBytes(byte[] bArr) {
        Product product = null;
        Product[] products = getProducts(false);
        for (int i = 0; i < products.length; i++) {
            if (TextUtils2.startsWithBytes(bArr, products[i].data, bArr.length)) {
                if (products[i].region == null) {
                    return products[i];
                }
                product = products[i];
            }
        }
        return product;
    }

    /**
     * With false, returns the catalog's own array, so changes to its elements change the catalog;
     * with true, returns a new array of only the isAccessible entries, in table order.
     */
    public Product[] getProducts(boolean z) {
        if (!z) {
            return this.products;
        }
        ObjectList filter = CollectionUtils.filter(CollectionUtils.fromArray(this.products), new Predicate<Product>() {
            @Override
            public boolean test(Product product) {
                return product.isAccessible();
            }
        });
        return (Product[]) filter.toArray(new Product[filter.size()]);
    }

    /**
     * Each call creates a new loader screen, dropping the previous one, and starts its load with
     * the same arguments.
     */
    public void init(LicenseService licenseService, ByteData[] byteDataArr, boolean z) {
        this.loader = new ProductListScreen();
        this.loader.load(licenseService, byteDataArr, z);
    }

    /**
     * Links catalog entries to installed licenses, then fetches web info for the linked ones; does
     * nothing when the service returns no license array.
     */
    public void linkLicenses(LicenseService licenseService) {
        LicenseInfo[] findLicenses = licenseService.findLicenses(null);
        if (findLicenses != null) {
            Hashtable hashtable = new Hashtable();
            Hashtable hashtable2 = new Hashtable();
            for (LicenseInfo licenseInfo : findLicenses) {
                // hashtable maps each license's key to the license; hashtable2 maps the key of its
                // content's parent to the license, which later becomes the pending license.
                hashtable.put(Product.keyFor(licenseInfo), licenseInfo);
                ContentLicense findContent = licenseService.findContent(licenseInfo.getKey());
                if (!(findContent == null || findContent.getParent() == null)) {
                    hashtable2.put(Product.keyOfData(findContent.getParent().data), licenseInfo);
                }
            }
            Product[] products = getProducts(false);
            Hashtable hashtable3 = new Hashtable();
            for (int i = 0; i < products.length; i++) {
                // Every entry is reassigned, so an entry with no match loses any earlier link; the
                // key built with true is tried before the one built with false.
                products[i].license = (LicenseInfo) hashtable.get(products[i].getKey(true));
                if (products[i].license == null) {
                    products[i].license = (LicenseInfo) hashtable.get(products[i].getKey(false));
                }
                products[i].pendingLicense = (LicenseInfo) hashtable2.get(products[i].getKey(false));
                // Licenses with a positive checksum are indexed by it as a Long; when two entries
                // share a checksum, the later one is kept.
                if (products[i].license != null && products[i].license.getChecksum() > 0) {
                    hashtable3.put((long) products[i].license.getChecksum(), products[i]);
                }
            }
            try {
                // Blocking search using the checksums as group ids; each returned record is
                // attached to the entry whose checksum equals its group id, since boxed Long keys
                // compare by value.
                for (WebLicenseInfoDto webLicenseInfoDto : LicenseService2.instance.searchLicenses(new WebLicenseInfoSearchDto(keysAsArray(hashtable3)))) {
                    Long groupIdShort = webLicenseInfoDto.getGroupIdShort();
                    if (hashtable3.containsKey(groupIdShort)) {
                        ((Product) hashtable3.get(groupIdShort)).licenseInfo = webLicenseInfoDto;
                    }
                }
            } catch (Exception e) {
                // A failure is logged and leaves the license links set above unchanged.
                AppLog.logErrorTrace("getLicenseInfo for products failed! '" + e.getMessage() + "'", e);
            }
        }
    }
}
