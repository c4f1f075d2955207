/*
 * Keeps a path with its query removed and, through stripPrefix, cuts that path's length off other
 * file URLs to leave relative names.
 */
package app.core;

public class FilePath {
	private String path;
	private int prefixLength;

	public FilePath( String filePath ) {
		path = TextUtils2.stripQuery( filePath );
		prefixLength = stripFilePrefix( path ).length();
	}

	public static String stripFilePrefix(String alias) {
		String prefix = "file:";
		if( alias.startsWith( prefix ) ) {
			int i = 4;
			int len = alias.length();
			for( int ii = i + 1; ii < len; ii++ ) {
				if( alias.charAt( ii ) == '/' ) {
					i = ii;
				} else {
					break;
				}
			}
			if( i > 0 ) {
				i++;
				if( i < len ) {
					return alias.substring( i );
				} else {
					return "";
				}
			}
		}
		return alias;
	}

	public String stripPrefix( String filePath ) {
		return stripFilePrefix( filePath ).substring( prefixLength );
	}

	public String getPath() {
		return path;
	}
}
