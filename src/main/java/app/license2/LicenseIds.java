package app.license2;

/**
 * Reads the licence numbers held in a map's licence id (the atlas "LicenseId" entry, stored as
 * bytes).
 */
public class LicenseIds
{
	/**
	 * The licence numbers in the id: consecutive 32-bit values, most significant byte first, as
	 * the licence codec reads its ints. A shorter last group is read from the bytes it has.
	 */
	public static int[] parseIds(byte[] licenseId)
	{
		int[] ids = new int[(licenseId.length + 3) / 4];
		for (int i = 0; i < licenseId.length; i++)
		{
			ids[i / 4] = (ids[i / 4] << 8) | (licenseId[i] & 0xff);
		}
		return ids;
	}
}
