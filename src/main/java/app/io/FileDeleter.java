package app.io;

import app.bluetooth2.Connector;
import app.core.MessageException;
import app.storage.FileHandle;
import shared.onyx.langjava.StringTable;

import java.util.Enumeration;

/**
 * Class which deletes a file or a complete hierarchy
 */
public class FileDeleter {
	private Validator filter;
	private LogSink listener;
	private final String root;
	private boolean requireWritable;
	private int deletedCount;
	
	public FileDeleter(String startDirectory) {
		this.root = startDirectory;
	}

	/**
	 * Löscht rekursiv mit messaging ...
	 * @param url
	 * @param master requires the topmost file to exist
	 * @return amount of skipped files
	 */
	private int deleteRecursive(String url, boolean master) {
		FileHandle parent = null;
		int skipped = 0;
		
		try {
			parent = (FileHandle) Connector.open(url, 3);
	
			if (master && parent.exists() == false) {
				throw new MessageException(StringTable.errorFileNotFound, url);
			}
			
			if (accepts(parent.isDirectory(), parent.getName(), parent.getAbsolutePath()) == false) {
				// A rejected entry counts as one skipped file and is neither descended into nor
				// deleted.
				return 1; // no access
			}					
			
			if (parent.isDirectory()) {
				Enumeration children = parent.listElementsFiltered("*", true);
				
				for (;children.hasMoreElements();) {
					String node = (String) children.nextElement();
					skipped += deleteRecursive(parent.getUrl() + node, false);
				}
			}
			
			// Once the user has dismissed the progress (isCancelled) nothing more is deleted; only the
			// skip count is returned.
			if (listener != null && listener.isCancelled())
				return skipped;
	
			// A directory is removed only when none of its children were skipped, so kept files
			// never lose their parent.
			if (!parent.isDirectory() || skipped == 0) {
				parent.delete();	
			
				// Progress is written every tenth deletion, counted across the whole run.
				if (++deletedCount % 10 == 0 && listener != null)
					listener.writeLine(" gelöscht:" + deletedCount);
			}
		}
		catch (Exception err) {
			throw rethrow(err);
		}
		finally {
			if (parent != null)
				parent.close();
		}
		
		return skipped;
	}	
	
	private boolean accepts(boolean isDirectory, String name, String path) {	
		if(filter == null) return true;
		return filter.validate(isDirectory, name, path);
	}

	/**
	 * Setzt den Filter für die zu löschenden Dateien
	 * @param filter
	 */
	public FileDeleter setFilter(Validator filter) {
		this.filter = filter;
		return this;
	}
	
	/**
	 * @param progressListener
	 */
	public FileDeleter setListener(LogSink progressListener) {
		this.listener = progressListener;
		return this;
	}
	
	public void deleteFiles() throws InterruptedException {
		try {
			if(listener != null) {
				listener.writeEntry("Dateien", "Dateien löschen");
				Thread.sleep(500);
			}
			
			// requireWritable controls whether a missing root raises a MessageException.
			deleteRecursive(root, requireWritable);
		}
		finally {
			if (listener != null)
				listener.flush();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
