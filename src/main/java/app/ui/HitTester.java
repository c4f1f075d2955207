/*
 * Tests whether the point given by x and y lies inside.
 */
package app.ui;

public interface HitTester {
	
	boolean contains(int x, int y);

}
