/*
 * Declares one no-argument action that implementers run through apply.
 */
package app.core;

public interface Applicable {
	void apply();
}
