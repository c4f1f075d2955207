/*
 * Declares one no-argument close method for implementers to provide.
 */
package app.core;

public interface Releasable {
	void close();
}
