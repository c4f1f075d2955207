/*
 * Loads an INI-style file once, in the constructor, through a FileJob whose processStreams
 * callback passes the input to parse. parse fills sections with one IniSection per bracketed
 * header. Each section keeps its values as raw strings and converts them to numbers only when a
 * typed getter is called.
 */
package app.core;

import app.io.FileJob;
import app.io.LineReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import lombok.SneakyThrows;

public class IniConfig {
	public static class IniSection {
		public String name;
		public Hashtable values;

		public IniSection( String sectionName ) {
			name = sectionName;
			values = new Hashtable();
		}

		public String getString( String key, String defaultValue ) {
			String value = (String)values.get( key );
			if( value != null ) {
				return value;
			}
			return defaultValue;
		}

		public double getDouble( String key, double defaultValue ) {
			return Double.valueOf( getString( key, String.valueOf( defaultValue ) ) ).doubleValue();
		}

		/**
		 * A stored value that is not an integer makes Integer.valueOf throw NumberFormatException
		 * instead of returning the default.
		 */
		public int getInt( String key, int defaultValue ) {
			return Integer.valueOf( getString( key, String.valueOf( defaultValue ) ) ).intValue();
		}
	}

	public Hashtable sections;

	public IniConfig( String filePath ) {
		new FileJob( filePath ) {
			@Override
			protected void processStreams(InputStream input, OutputStream output, Object info) {
				parse( input );
			}
		}.execute();
	}

	@SneakyThrows
	private void parse(InputStream input) {
		sections = new Hashtable();
		LineReader reader = new LineReader( new InputStreamReader( input, "ISO-8859-1" ) );
		IniSection currentSection = null;
		String line = null;
		while( ( line = reader.readLine() ) != null ) {
			line = line.trim();
			// A header such as "[gps]" names its section "gps", and a repeated name replaces the
			// earlier section in the table.
			if( line.startsWith( "[" ) && line.endsWith( "]" ) ) {
				String name = line.substring( 1 );
				name = name.substring( 0, name.length() - 1 );
				currentSection = new IniSection( name );
				sections.put( currentSection.name, currentSection );
			} else if( currentSection != null ) {
				int index = line.indexOf( '=' );
				if( index > 0 ) {
					String key = line.substring( 0, index );
					String value = line.substring( index + 1 );
					currentSection.values.put( key, value );
				}
			}
		}
	}

	public IniSection getSection(String name) {
		return (IniSection)sections.get( name );
	}
}
