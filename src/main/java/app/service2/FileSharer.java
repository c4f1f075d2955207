/*
 * Declares one method that shares a given Label.
 */
package app.service2;

public interface FileSharer {

	public void share (Label label);
	
}
