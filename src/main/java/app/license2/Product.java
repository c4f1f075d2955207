/*
 * Holds one purchasable content item: license bytes, texts, region, icon bytes, attached licenses,
 * a provider offer, and flags set by chainable markers. Keys join the hex of a byte array and the
 * region's encoded string with an underscore. matches compares a license's key with this product's
 * region key. Info text and image are read from resources stored under the lowercased product id.
 */
package app.license2;

import app.core.TextUtils2;
import app.geo2.BoundingBox;
import app.license.ContentLicense;
import app.payment.Offer;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayInputStream;
import license.LicenseInfo;
import resources.ResourceStore;
import shared.onyx.web.dto.WebLicenseInfoDto;

public class Product
{
	public byte[] data;
	public String title;
	public String description;
	public String productId;
	public String website;
	public BoundingBox region;
	public byte[] icon;

	/* Information */
	private boolean verified;
	private boolean locked;

	/* License properties */
	public LicenseInfo license;
	public LicenseInfo pendingLicense;
	public WebLicenseInfoDto licenseInfo;

	/* metadata from provider */
	public Offer offer;

	public Product(
			ContentLicense license,
			String productId,
			String title, String description,
			String website, BoundingBox region,
			ContentLicense iconLicense)
	{
		if (license != null)
		{
			this.data = license.data;
		}

		this.productId = productId;
		this.title = title;
		this.description = description;
		this.website = website;
		this.region = region;

		// Icon bytes fall back to the license bytes when no icon license is given; both stay null
		// when neither license exists.
		if(iconLicense != null){
			this.icon = iconLicense.data;
		}
		else if (license != null)
		{
			this.icon = license.data;
		}
	}

	private static String buildKey(byte[] data, BoundingBox region)
	{
		return TextUtils2.bytesToHex(data) + "_" + (region != null ? region.toEncodedString() : "");
	}

	private byte[] loadResource(String name)
	{
		return ResourceStore.read(this.productId.toLowerCase(), name);
	}

	public static String keyFor(LicenseInfo info)
	{
		BoundingBox area = null;
		// A failing region parse is ignored, so the key is built without a region, e.g. the hex
		// followed by a bare trailing underscore.
		try
		{
			area = info.getParsedLicense();
		} catch (Exception e)
		{
		}

		return buildKey(info.getKey(), area);
	}

	public static String keyOfData(byte[] data)
	{
		return buildKey(data, null);
	}

	public boolean matches(LicenseInfo info)
	{
		// Unlike keyFor, an exception from getParsedLicense propagates out of this method.
		String currentKey = buildKey(info.getKey(), info.getParsedLicense());
		return getKey(true).equals(currentKey);
	}

	public Product markVerified()
	{
		this.verified = true;
		return this;
	}

	public Product markLocked()
	{
		this.locked = true;
		return this;
	}

	public String loadInfoText()
	{
		try
		{
			// Any failure, including a missing resource, yields an empty string.
			return new String(this.loadResource("info.txt"), "ISO-8859-1");
		} catch (Exception e)
		{
			return "";
		}
	}

	public Image loadImage()
	{
		try
		{
			byte[] buffer = this.loadResource("image.png");
			return buffer != null ? Image.createImage(new ByteArrayInputStream(buffer)) : null;
		} catch (Exception e)
		{
			return null;
		}
	}

	public LicenseInfo getActiveLicense()
	{
		if (this.license != null)
		{
			return this.license;
		} else
		{
			return this.pendingLicense != null ? this.pendingLicense : null;
		}
	}

	public String getKey(boolean includeRegion)
	{
		// Both variants are built from the icon bytes; only the region part differs.
		return !includeRegion ? buildKey(this.icon, null) : buildKey(this.icon, this.region);
	}

	public boolean isVerified()
	{
		return this.verified;
	}

	public boolean isLocked()
	{
		return this.locked;
	}

	public boolean isAccessible()
	{
		// A product is accessible when it is not locked, or when it is locked but already has a
		// license.
		return !this.locked || this.license != null;
	}
}
