/*
 * Wraps one java.io.File behind the connection-handle interface, turning file: URIs into plain
 * paths and offering streams, metadata, listing, rename and delete. The randomAccess flag is fixed
 * at construction and chooses the read side: a RandomAccessFile-backed FileDataInput, or a
 * FileInputStream otherwise. Writing is refused in random-access mode. The last opened input and
 * output are kept in fields so close can release them.
 */
package app.storage;

import app.core.ValueConsumer;
import lombok.SneakyThrows;
import app.bluetooth2.ConnectionHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

public class FileHandle implements ConnectionHandle {
	private final File file;
	private InputStream input;
	private OutputStream output;
	private boolean created;	
	private final boolean randomAccess;	
	
	private static ValueConsumer<File> fileFactory;
	
	public static void setFileFactory(ValueConsumer<File> factory) {
		fileFactory = factory;
	}

	public static String withFileScheme(String path) {
		if (!path.startsWith("file://")) {
			return "file://" + path;
		}
		return path;
	}

	public boolean makeDirectory() {
		return file.mkdir();
	}

	@SneakyThrows
	public FileHandle(String uri, boolean randomAccess) {
		try {			
			uri = PathUtils.normalizePath(uri);
			file = new File(uri);
			this.randomAccess = randomAccess;
		} catch (Exception e) {
			throw new IOException("invalid URI = " + uri + "(" + e + ")");
		}	
	}

	public InputStream openInput() throws IOException {
		if (this.randomAccess) {
			// Existence is checked first so a missing file gives an IOException carrying the
			// absolute path instead of RandomAccessFile's FileNotFoundException.
			if(!file.exists()){
				throw new IOException("invalid URI_1(" + file.getAbsolutePath() + ")");
			} else {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				input = new FileDataInput(raf);
			}
		} else {
			input = new FileInputStream(file);
		}
		return input;
	}

	@SneakyThrows
	public OutputStream openOutput() {
		if (this.randomAccess)
			throw new IOException("Not supported");
		else
			return output = new FileOutputStream(file);

	}
	
	@SneakyThrows
	public InputStream openInputStream() {
		if (this.randomAccess) {
			if(!file.exists()){
				throw new IOException("invalid URI_3(" + file.getAbsolutePath() + ")");
			} else {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				input = new FileDataInput(raf);
			}
		} else {
			input = new DataInputStream(new FileInputStream(file));
		}
		return input;
	}

	public OutputStream openOutputStream() throws IOException {
		if (this.randomAccess) {
			throw new IOException("Not supported");
		} else {
			return output = new DataOutputStream(new FileOutputStream(file));
		}
	}

	@SneakyThrows
	public OutputStream openAppendStream(long offest) {
		return new FileOutputStream(file, true);
	}
	
	/**
	 * <strong>Caution!</strong> Rename will just work on the same partition!
	 */
	public void rename(String newPath) {
		// The parent folder ends at the last '/', or at the last '\\' if there is no '/'; a path
		// with neither separator is left alone. A new name containing '/' is taken as a full path;
		// otherwise it replaces only the file part, e.g. "/data/a.txt" with "b.txt" targets
		// "/data/b.txt".
		String oldPath = this.file.getPath();
		int lastDirSep = oldPath.lastIndexOf("/");
		if(lastDirSep < 0){
			lastDirSep = oldPath.lastIndexOf("\\");
		}
		if(lastDirSep != -1){
			String newFullPath;
			if(newPath.contains("/")){ // full path specified
				newFullPath = newPath;
			} else{ // old path (without file) + new path (only file)
				String pathOnly = oldPath.substring(0, lastDirSep + 1);
				newFullPath = pathOnly + newPath;
			}
			String cleanFullPath = PathUtils.normalizePath(newFullPath);
			File newFile = new File(cleanFullPath);
			this.file.renameTo(newFile);
		}
	}

	@Override
	public void close() {
		// Each stream is closed in its own try so a failure on the input still lets the output
		// close; both fields are then cleared so the handle can be reopened.
		try {
			if (input != null)
				input.close();
		} catch (Exception e) {
		}
		try {
			if (output != null)
				output.close();
		} catch (Exception e) {
		}
		input = null;
		output = null;		
	}

	public boolean canRead() {
		return file.canRead();
	}
	
	public boolean isWritable() {
		return RootRegistry.isWritable(file);
	}

	public long getSizeOnDisk() {
		return DiskUsage.sizeOf(file.getPath());
	}

	@SneakyThrows
	public void createFile() {
		file.createNewFile();
		created = true;
	}

	public void setAppendMode(boolean append) {
		// nothing to do
	}

	public void delete() {
		file.delete();
	}
	
	public boolean exists() {
		return file.exists();
	}

	public long getLength() {
		return file.length();
	}
	
	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}
	
	public String getName() {
		return file.getName();
	}	

	public String getDirectoryPath() {
		// A directory yields its own path plus '/', and a file yields its parent plus '/', e.g.
		// "/sdcard/a.txt" gives "/sdcard/".
		return (isDirectory())? file.getPath() + "/" : file.getParent() + "/";
	}

	public String getUrl() {
		String path = file.toURI().getPath();
		if (path.charAt(0) == '/' &&  path.charAt(1) == '/') {
			return "file:" + path;
		} else if (path.charAt(0) == '/') {
			return "file://" + path;
		}		
		return "file://" + path;
	}
	
	public boolean isDirectory() {
		return file.isDirectory();
	}
	
	public boolean isHidden() {
		return file.isHidden();
	}
	
	public long getLastModified() {		
		return file.lastModified();
	}	
		
	public Enumeration<String> listElements() {
		String[] names = file.list();
		Vector<String> result = new Vector<>();
		if (names != null) {
			for (String name : names) {
				result.add(name);
			}
		}
		return result.elements();
	}
	
	public Enumeration<String> listElementsFiltered(String extension, boolean includeDir) {
		return listElements();
	}

	public String[] listNamesArray() {
		return file.list();
	}
	
	public boolean setLastModified(long zeit) {
		return file.setLastModified(zeit);
	}
}
