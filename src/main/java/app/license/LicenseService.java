/*
 * Declares the license operations LicenseManager implements and the fixed ContentLicense constants
 * identifying licensable content. Each constant's bytes are parsed from a hex id. Entries
 * constructed with a parent register as its children, and the chained setters mark them free,
 * titled and persistent. Interface fields are static and final, so these objects are shared by
 * every user, making their status and plugin lists global state.
 */
package app.license;

import license.LicenseInfo;

import shared.onyx.lang.StringTable;

public interface LicenseService {

	ContentLicense EMPTY_LICENSE = new ContentLicense("0000000000000000000000000000000000000000");

	ContentLicense BASE_LICENSE = new ContentLicense("030000002CA04B70EA670FCE95E9339A0AA47416");
	ContentLicense SECONDARY_LICENSE = new ContentLicense("030000002CA04B70EA670FCE95E9339A0AA47408");
	ContentLicense EXTENDED_LICENSE = new ContentLicense("030000002CA04B70EA670FCE95E9339A0AA47432");
	ContentLicense SECONDARY_ALIAS = new ContentLicense("030000002CA04B70EA670FCE95E9339A0AA47408");

	ContentLicense OPTIONAL_LICENSE = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F31000000");
	ContentLicense SUB_LICENSE_1 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F31000001");
	ContentLicense SUB_LICENSE_2 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F31000002");
	ContentLicense SUB_LICENSE_3 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F31000003");
	ContentLicense SUB_LICENSE_4 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F31000004");
	ContentLicense SUB_LICENSE_5 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F32000000");
	ContentLicense SUB_LICENSE_6 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F32000001");
	ContentLicense SUB_LICENSE_7 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F32000002");
	ContentLicense SUB_LICENSE_8 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F32000003");
	ContentLicense SUB_LICENSE_9 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F32000004");

	/**
	 * addChild puts BASE_LICENSE in this entry's children without setting the base's parent, so
	 * findLicenses for this id falls back to a stored base license.
	 */
	ContentLicense CHILD_OF_BASE = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F33000000").addChild(BASE_LICENSE);
	ContentLicense SUB_LICENSE_10 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F33000001");

	ContentLicense ROOT_LICENSE = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F34000000");
	/**
	 * Passing ROOT_LICENSE sets the parent, so when this persistent license is added, the root
	 * license's data is what goes to the application.
	 */
	ContentLicense ROOT_CHILD_1 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F34000001", ROOT_LICENSE).setFree().setTitle(StringTable.tMobileAustrianPromo).setPersistent(); 
	ContentLicense ROOT_CHILD_2 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F34000002", ROOT_LICENSE).setFree().setTitle(StringTable.teleringAustrianPromo).setPersistent();
	
	ContentLicense LICENSE_GROUP_35 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F35000000");
	ContentLicense LICENSE_GROUP_36 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F36000000");
	ContentLicense LICENSE_GROUP_37 = new ContentLicense("707C3DFEDB51775ED07A2DEE50A6DE7F37000000");


	/**
	 * True when a base license record is stored and valid at the current time.
	 */
	boolean hasBaseLicense();


	void showLicenses();


	/**
	 * Opens the product catalog for this content without first checking for an existing license.
	 */
	void fetchLicense(ContentLicense content);

	// returns null if the license is not valid for this product and device
	String addLicense(byte[] license, LicenseMessage message);

	/**
	 * Returns stored records for a content id, falling back to child content of a known license;
	 * null or empty when none.
	 */
	LicenseInfo[] findLicenses(byte[] contentId);


	/**
	 * Finds the known license whose bytes the id prefixes; null for a null or unknown id.
	 */
	ContentLicense findContent(byte[] contentId);


	/**
	 * Shows text as a question; confirming starts the purchase flow for the content.
	 */
	void promptPurchase(String text, ContentLicense content);
}
