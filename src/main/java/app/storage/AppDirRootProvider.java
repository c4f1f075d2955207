/*
 * Builds storage roots from the app-specific external files folders the Android context reports,
 * keeping only folders that pass a real write test. Each kept folder is tagged TYPE_EXTERN when
 * the platform says it is removable and TYPE_INTERN otherwise. The list is built on the first
 * getRoots call and then reused, so a folder that becomes writable later is not picked up.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.os.Environment;

import app.core.AppLog;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import app.io.EntryType;
import app.io.Resource;

public class AppDirRootProvider implements RootProvider {
	Vector<Resource> roots;
	
	/**
	 * Returns null when the folder fails the write check or when the removable query throws; the
	 * error is logged and the caller skips that folder.
	 */
	private FolderSource createRoot(File dir) {		
		try {
			if (isWritable(dir)) {
				boolean isRemovable = Environment.isExternalStorageRemovable(dir);
				if (isRemovable) {
					return new FolderSource(dir, EntryType.TYPE_EXTERN);
				}
				return new FolderSource(dir, EntryType.TYPE_INTERN);
			}
		} catch (Exception e) {
			AppLog.logErrorTrace("Root (" + dir + ")", e);
		}

		return null;
	}	
	
	@Override
	public boolean isWritable(File file) {
		return file.exists() && file.isDirectory() && file.canWrite() && !file.isHidden() && verifyWriteAccess(file);
	}	
	
	private static boolean verifyWriteAccess(File folder) {
		try {
			File temp = File.createTempFile("tmp", ".txt", folder);
			if(temp.exists())
				temp.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.writeLog("Verify write access: " + folder + " " + e);
			return false;
		}
	}	
	
	@Override
	@SuppressLint("NewApi")
	public Enumeration<Resource> getRoots() {
		if (roots == null) {
			roots = new Vector<>();
			File[] dirs = MIDlet.context.getExternalFilesDirs(null /* type (null implies default) */);     		
			if (dirs != null) {
				for (File dir : dirs) {
					if (dir != null) {
						FolderSource root = createRoot(dir);
						if (root != null) {
							roots.add(root);
						}
					}
				}
			}
		}
		return roots.elements();
	}	
}
