/*
 * Collects storage roots on Android from several sources: the primary external storage folder, its
 * children and those of /mnt whose names carry removable-card markers, vfat mounts in
 * /proc/mounts, and the app's external files folders. Each candidate is probed and de-duplicated
 * by root ID in a table before being copied into the cached vector. A diagnostic log is built
 * along the way and handed to AppLog in one piece. The scan reruns only while the cache is null or
 * empty.
 */
package app.storage;

import android.os.Environment;

import app.core.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import app.io.EntryType;
import app.io.Resource;

public class StorageRootScanner implements RootProvider {
	Vector<Resource> roots;
	
	/** Known keywords just for removeable storage cards on android */
	private static final String[] removableMarkers = new String[] { "sdcard", "_sd", "sd_", "emmc", "external", "ext_card", "extsdcard", "Removable" };
	
	private static void appendLine(StringBuilder log, String text) {
		if (log != null) {
			log.append(text);
			log.append("\n");
		}
	}
	
	private static ArrayList<String> readMountPoints() {
		ArrayList<String> mounts = new ArrayList<String>();
		String line;
		try {			
			// Each line is split on whitespace into device, mount point and type, and only entries
			// whose third field is exactly vfat contribute their mount point. A read error keeps
			// what was collected so far.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/mounts")))) {
			while ((line = reader.readLine()) != null) {
				if (-1 != line.indexOf("vfat")) {
					final String[] lines = line.split("\\s");
					if (lines[2].equals("vfat")) {
						mounts.add(lines[1]);
					}
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mounts;
	}
	
	private static boolean isRemovableName(String name) {
		if (name == null)
			return false;
		
		for (int i = 0; i < removableMarkers.length; i++) {
			if (name.toLowerCase().indexOf(removableMarkers[i].toLowerCase()) >= 0) {
				// Removable
				return true;
			}
		}
		
		// Internal
		return false;
	}	
	
	private void scanDirectory(File rootFolder, Hashtable<String, FolderSource> founded, StringBuilder log) {
		try {
			appendLine(log, "[" + rootFolder.getName() + "]");
			final File[] nodes = rootFolder.listFiles();
			if (nodes == null)
				return;
			
			for (int i = 0; i < nodes.length; i++) {
				File node = nodes[i];
				if (node != null) {
					String name = node.getName();
					boolean known = isRemovableName(name);
					appendLine(log, "  name: " + name + " Known: " + known);
					// Every child is probed, which also writes its line to the log, but only
					// children with a marker name are kept.
					FolderSource root = probePath(rootFolder.getAbsolutePath() + "/" + name, log);
					if (root != null && known) {
						addRoot(root, founded, log);
					}					
				}
			}
		} catch (Exception e) {			
			appendLine(log, "ERR1: " +  e.getMessage() + " " + e);
		}		
	}
	
	private FolderSource probeRoot(File folder, StringBuilder log) {		
		try {
			appendLine(log, " url: " + folder + " exists: " + folder.exists() + " isDirectory: " + folder.isDirectory() + " canWrite: " + folder.canWrite());
			// A folder that passes the write test becomes a default root. One that fails but whose
			// canonical path contains "Android" is still offered as read-only external. Anything
			// else, or an exception, yields null.
			if (isWritable(folder)) {				
				return new FolderSource(folder);
			} else if (folder.getCanonicalPath().contains("Android")) {				
				return new FolderSource(folder, EntryType.TYPE_EXTERN_READONLY);
			}
		} catch (Exception e) {
			appendLine(log, "     ERR0: " + e.getMessage() + " " + e);
			e.printStackTrace(AppLog.out);
		}
		return null;
	}	
	
	private FolderSource probePath(String path, StringBuilder log) {
		return probeRoot(new File(path), log);
	}	

	private static void addRoot(FolderSource root, Hashtable<String, FolderSource> founded, StringBuilder log) {
		// The first root seen for an ID is kept, so the scanning order decides which entry wins.
		if (founded.get(root.getId()) != null) {
			appendLine(log, "   ERR2: Already existing, Root ID: " + root.getId());
		} else {
			founded.put(root.getId(), root);
		}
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
			AppLog.writeLog("Verify write access: " + folder + " " + e);
			return false;
		}
	}	
	
	@Override
	public Enumeration<Resource> getRoots() {
		if (roots == null || roots.isEmpty()) {
			final StringBuilder log = new StringBuilder();
			final Hashtable<String, FolderSource> founded = new Hashtable<String, FolderSource>();
			
			File rootFile = Environment.getExternalStorageDirectory();
			String root = rootFile.getAbsolutePath() + "/";
			appendLine(log, "Root: " + root);
			if (rootFile.exists()) {
				// The primary folder is added as internal only when it can be listed; its children
				// are scanned either way.
				if (rootFile.listFiles() != null) {
                    try {
                        FolderSource drive = new FolderSource(rootFile, EntryType.TYPE_INTERN);
                        addRoot(drive, founded, log);
                    } catch (Exception e) {
                        appendLine(log, "ERR4: " + e);
                    }
				}				
				scanDirectory(rootFile, founded, log);
			}
			
			try {
				scanDirectory(new File("/mnt/"), founded, log);
			} catch (Exception e) {
				appendLine(log, "ERR3: " +  e.getMessage() + " " + e);
			}
			
			for (String path : readMountPoints()) {
				FolderSource root1 = probePath(path, log);
				if (root1 != null) {
					addRoot(root1, founded, log);
				}
			}
			
			File[] dirs = MIDlet.context.getExternalFilesDirs(null /* type (null implies default) */);     		
			if (dirs != null) {
				for (File foo : dirs) {
					if (foo != null) {
						FolderSource root2 = probeRoot(foo, log);
						if (root2 != null) {
							addRoot(root2, founded, log);
						}
					}
				}
			}
			
			roots = new Vector<>();			
			for (Enumeration<FolderSource> e = founded.elements(); e.hasMoreElements();) {
				FolderSource curr = e.nextElement();				
				String url = curr.getUrl();
				// For a root whose URL contains "Android", the part of the URL before it is also
				// added, ahead of that root, as a read-only external root when a File of that
				// prefix exists. A failure creating that extra root is ignored.
				int idx = url.indexOf("Android");
				if (idx != -1) {
					String path = url.substring(0, idx);
					File  file = new File(path);					
					if (file.exists()) {
						try {
							roots.add(new FolderSource(file, EntryType.TYPE_EXTERN_READONLY));
						} catch (Exception ee) {							
						}
					}
				}							
				roots.add(curr);
			}

			AppLog.appendPending(log.toString());
		}
		return roots.elements();
	}	
}
