/*
 * Compares place names loosely. normalizeName lowercases a name and rewrites it through a long
 * chain of replacements that merge separators, accents, common building words, doubled letters and
 * similar-sounding spellings. similarity scores two names by how much of their normalized,
 * space-free forms matches from the start and from the end. The private helpers turn separators
 * into spaces and then remove the spaces.
 */
package app.core;

public class NameMatcher {
	private static String stripSpaces(String s) {
		return s != null ? replaceSeparators(s).replaceAll(" ", "") : s;
	}

	private static String replaceSeparators(String s) {
		return s != null ? s.replace('-', ' ').replace('.', ' ').replace('/',
				' ').replace('\'', ' ') : s;
	}

	// Reduces a name to a rough phonetic form so that spelling variants compare equal.
	public static String normalizeName(String wine) {
		if (wine != null && wine.length() > 0) {
			wine = wine.toLowerCase();
			wine = replaceSeparators(wine);
			wine = wine.replaceAll("`", "");
			wine = wine.replaceAll("'", "");
			// Whole words are replaced before the letter rules so that variants reach one spelling
			// before it is respelled. For example, gasthof becomes gasthaus, th then gives
			// gastaus, and g gives kastaus; wirtshaus reaches the same kastaus.
			wine = wine.replaceAll("hütte", "alm");
			wine = wine.replace("gasthof", "gasthaus");
			wine = wine.replace("wirtshaus", "gasthaus");
			wine = wine.replace("restaurant", "gasthaus");
			wine = wine.replace('à', 'a');
			wine = wine.replace('á', 'a');
			wine = wine.replace('é', 'e');
			wine = wine.replace('ó', 'o');
			wine = wine.replace('ú', 'u');
			wine = wine.replace('č', 'c');
			wine = wine.replace('ç', 'c');
			wine = wine.replace('ś', 's');
			wine = wine.replace('ż', 'z');
			wine = wine.replace('ñ', 'n');
			wine = wine.replaceAll("sankt ", "st ");
			wine = wine.replaceAll("saint ", "st ");
			wine = wine.replaceAll("st. ", "st ");

			wine = wine.replaceAll("äu", "eu");
			wine = wine.replaceAll("oi", "eu");
			wine = wine.replaceAll("oy", "eu");

			// Order matters: z becomes ts before d becomes t, and g becomes k before ck shrinks,
			// so each rule works on the output of the earlier ones.
			wine = wine.replace('ž', 'z');
			wine = wine.replaceAll("zz", "z");
			wine = wine.replaceAll("z", "ts");
			wine = wine.replace('d', 't');
			wine = wine.replace("dt", "t");
			wine = wine.replaceAll("th", "t");
			wine = wine.replaceAll("tt", "t");
			wine = wine.replaceAll("nn", "n");
			wine = wine.replace('š', 's');
			wine = wine.replace('ß', 's');
			wine = wine.replaceAll("sch", "s");
			wine = wine.replaceAll("sh", "s");
			wine = wine.replaceAll("ss", "s");
			wine = wine.replaceAll("ah", "a");
			wine = wine.replaceAll("aa", "a");
			wine = wine.replaceAll("rh", "r");
			wine = wine.replaceAll("rr", "r");
			wine = wine.replaceAll("el", "l");
			wine = wine.replaceAll("ll", "l");
			wine = wine.replaceAll("öh", "ö");
			wine = wine.replace('v', 'f');
			wine = wine.replaceAll("ph", "f");
			wine = wine.replaceAll("ff", "f");
			wine = wine.replaceAll("gh", "g");
			wine = wine.replaceAll("gg", "g");
			wine = wine.replace('g', 'k');
			wine = wine.replaceAll("ck", "k");
			wine = wine.replaceAll("kk", "k");
			wine = wine.replaceAll("mm", "m");
			wine = wine.replaceAll("bb", "b");
			wine = wine.replace('b', 'p');
			wine = wine.replaceAll("pp", "p");
			wine = wine.replaceAll("ei", "ai");
			wine = wine.replaceAll("ieh", "i");
			wine = wine.replaceAll("ie", "i");
			wine = wine.replaceAll("ih", "i");
			wine = wine.replace('y', 'i');
			wine = wine.replaceAll("ii", "i");
			wine = wine.replaceAll("eh", "e");
			wine = wine.replaceAll("ee", "e");
			wine = wine.replaceAll("uh", "u");
			wine = wine.replaceAll("ou", "u");
			wine = wine.replaceAll("uu", "u");
			wine = wine.replaceAll("üh", "ü");
			wine = wine.replaceAll("eau", "o");
			wine = wine.replaceAll("oh", "o");
			wine = wine.replaceAll("oo", "o");
			wine = wine.replaceAll("x", "ks");
			wine = wine.replaceAll("ff", "f");
			wine = wine.replaceAll("qu", "q");
			wine = wine.replaceAll("wh", "w");

			// drop a trailing parenthesised suffix
			int idx = wine.lastIndexOf('(');
			// idx > 0 leaves a name that starts with '(' untouched, and the suffix is cut only
			// when its ')' is the last character, so "alm (neu)" becomes "alm".
			if (idx > 0 && wine.indexOf(')', idx) == wine.length() - 1) {
				wine = wine.substring(0, idx).trim();
			}
		}

		return wine;
	}

	// Share of the longer normalized name covered by the common prefix and suffix.
	public static double similarity(String s1, String s2) {
		if (s1 == null || s2 == null) {
			// Both null score 1.0, and one null scores 0.0.
			return s1 == s2 ? 1.0 : 0.0;
		}
		if (s1.startsWith("{o") || s2.startsWith("{o")) {
			return 0.0;
		}
		String s1n = normalizeName(s1);
		String s2n = normalizeName(s2);
		String s1Norm = stripSpaces(s1n);
		String s2Norm = stripSpaces(s2n);
		// Removing kastaus, the shared form of gasthaus and its variants, keeps that common word
		// from raising the score.
		s1Norm = s1Norm.replaceAll("kastaus", "");
		s2Norm = s2Norm.replaceAll("kastaus", "");
		int i = 0;
		while (i < s1Norm.length() && i < s2Norm.length()) {
			if (s1Norm.charAt(i) != s2Norm.charAt(i))
				break;
			++i;
		}
		int s1rPos = s1Norm.length() - 1;
		int s2rPos = s2Norm.length() - 1;
		// The suffix scan stops at i, so characters already counted in the prefix are not counted
		// again.
		while (s1rPos >= i && s2rPos >= i) {
			if (s1Norm.charAt(s1rPos) != s2Norm.charAt(s2rPos))
				break;
			--s1rPos;
			--s2rPos;
		}
		int same = i + (s1Norm.length() - 1 - s1rPos);
		double len = Math.max(s1Norm.length(), s2Norm.length());
		// This equals same divided by len. For example, mara and mira share the prefix m and the
		// suffix ra, so 3 of 4 characters give 0.75.
		return 1.0 - (len - same) / len;
	}
}
