/*
 * Contract for a source of storage roots and of writability checks.
 */
package app.storage;

import java.io.File;
import java.util.Enumeration;

import app.io.Resource;

public interface RootProvider {
	boolean isWritable(File file);
	Enumeration<Resource> getRoots();
}
