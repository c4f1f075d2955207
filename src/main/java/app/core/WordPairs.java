/*
 * Expands a search term by appending each adjacent pair of words joined without a space, e.g. "a b
 * c" gives "a b c ab bc".
 */
package app.core;

public class WordPairs {
	private String text;
	private String[] words;

	public WordPairs( String searchTerm ) {
		this.text = searchTerm;
		words = searchTerm.split( " " );
	}

	public String expand() {
		StringBuilder searchPhrase = new StringBuilder();
		searchPhrase.append( text );
		for( int jj = 0; jj < words.length - 1; jj++ ) {
			searchPhrase.append( " " );
			searchPhrase.append( words[ jj ] );
			searchPhrase.append( words[ jj + 1 ] );
		}
		return searchPhrase.toString();
	}
}
