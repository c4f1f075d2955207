/*
 * Maps a string key to an object through a single lookup method.
 */
package app.core;

public interface StringLookup {
	Object lookup(String key);
}
