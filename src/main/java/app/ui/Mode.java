/*
 * Two-value type: the private constructor allows only FIRST and SECOND, which are compared by
 * identity.
 */
package app.ui;

public class Mode {
	
	public static final Mode FIRST = new Mode(), SECOND = new Mode();
	
	private Mode() {}

}
