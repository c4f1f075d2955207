/*
 * Static comparisons of POIs and selections by name.
 */
package app.poi;

public final class PoiUtils extends MapObject {

	public static boolean haveSameName(Poi left, Poi right) {
		if (left != null && right != null) {
			if (left.getName() != null && right.getName() != null) {
				// False when either POI or either name is null.
				return left.getName().equals(right.getName());
			}
		}
		return false;
	}

	/**
	 * Compares POIs pairwise by position, so the same names in a different order give false; a
	 * null selection also gives false.
	 */
	public static boolean haveSamePois(PoiSelection left, PoiSelection right) {
		if (left != null && right != null) {
			if (left.getPois().size() != right.getPois().size()) {
				return false;
			}
			for (int i = 0; i < left.getPois().size(); i++) {
				if (!haveSameName(left.getPois().get(i), right.getPois().get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
