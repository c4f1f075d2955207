/*
 * Offers each root from File.listRoots as a resource of unknown type whose URL is its absolute
 * path plus '/'. Writability is the plain canWrite check, with no test write.
 */
package app.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import app.io.EntryType;
import app.io.Resource;
import app.logging2.Log2;

public class FileSystemRootProvider implements RootProvider {
	@Override
	public boolean isWritable(File file) {
		return file.canWrite();
	}	
	
	@Override
	public Enumeration<Resource> getRoots() {
		final ArrayList<Resource> roots = new ArrayList<Resource>();
		
		File[] fileRoots = File.listRoots();
		if (fileRoots != null) {
			for (final File root : fileRoots) {
				try {
					// A failure while wrapping one root is logged and skipped, so the other roots
					// are still returned.
					roots.add(new Resource() {
						
						@Override
						public EntryType getType() {
							return EntryType.TYPE_UNKNOWN;
						}
						
						@Override
						public String getUrl() {
							return root.getAbsolutePath() + "/";
						}
						
						@Override
						public String toString() {
							return getUrl();
						}
					});
				} catch (Exception e) {
					Log2.printError("Processing root '" + root + "' failed!", e);
				}
			}
		}
		
		return Collections.enumeration(roots);
	}	
}
