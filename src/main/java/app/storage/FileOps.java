package app.storage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Objects;

import javax.microedition.midlet.MIDlet;

import app.io.LogSink;
import lombok.SneakyThrows;
import settings.AppSettings;

/**
 * Static helpers for counting, deleting and moving directory trees, routing each entry either
 * through the plain file system or through the MediaStore row that owns it.
 */
public class FileOps {
	/**
	 * Maps absolute file paths to MediaStore row ids. It is filled only by loadMediaIds and never
	 * cleared, so entries from an earlier load stay in place.
	 */
	private static final HashMap<String, Integer> mediaIdCache = new HashMap<String, Integer>();
	
	/**
	 * Count the number of files contained in the specified directory tree.
	 *
	 * @param path the directory to enumerate
	 * @return the number of files
	 * @throws IllegalArgumentException if the path isn't a directory
	 */
	@SneakyThrows
	public static int countFiles(Path path) {
		// Fails early with IllegalArgumentException so a plain file or missing path is never
		// walked.
		requireDirectories(path);
		CountingVisitor visitor = new CountingVisitor();
		Files.walkFileTree(path, visitor);
		return visitor.getCount();
	}
	
	/**
	 * deletes a directory tree by its name
	 * 
	 * @param filename the directory to delete
	 * @throws IOException if deleting fails
	 */
	public static void deleteByName(final String filename) throws IOException {
		// normalizePath strips a "file:" scheme and makes a bare name absolute, so "data/x" is
		// deleted as "/data/x".
		String fullPath = PathUtils.normalizePath(filename);		
		deleteTree(new File(fullPath).toPath());
	}

	/**
	 * Recursively delete the provided directory and its contents.
	 *
	 * @param path the directory to delete
	 * @throws IllegalArgumentException if the path isn't a directory
	 * @throws IOException if deleting fails
	 */
	
	public static void deleteTree(Path path) throws IOException {
		// Only a directory is accepted; a single file must be deleted some other way.
		requireDirectories(path);
		Files.walkFileTree(path, new DeleteVisitor());
	}
	
	/**
	 * Returns null when the path was not in the last load, which tells callers to fall back to
	 * plain file operations.
	 */
	private static Uri mediaUriFor(String absolutePath) {
		Integer id = mediaIdCache.get(absolutePath);
		if (id != null) {
			// Builds the content URI from the cached row id on the "external_primary" volume, the
			// same volume loadMediaIds queries.
			return MediaStore.Files.getContentUri("external_primary", id);
		}
		return null;
	}
	
	/**
	 * Adds every MediaStore row whose DATA path contains "/navbr/" to the cache, so mediaUriFor
	 * only knows files below such a folder.
	 */
	private static void loadMediaIds() {
		android.content.ContentResolver resolver = MIDlet.getContext().getContentResolver();
		final String[] projection = new String[] { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA };
		final String selection = MediaStore.Files.FileColumns.DATA + " LIKE ?";
		final String[] selectionArgs = new String[] { "%/navbr/%" };
		Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external_primary"), projection, selection,
				selectionArgs, null, null);
		if (cursor != null) {
			int idCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
			int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataCol);
				int id = cursor.getInt(idCol);
				// Rows without a path cannot be matched against a file, so they are skipped.
				if (path != null) {
					mediaIdCache.put(path, id);
				}
			}
			// The cursor is closed only after a normal loop; an exception from
			// getColumnIndexOrThrow or a read leaves it open.
			cursor.close();
		}
	}	

	/**
	 * Throws NullPointerException for a null entry and IllegalArgumentException for anything that
	 * is not an existing directory.
	 */
	private static void requireDirectories(Path... paths) {
		for (Path path : paths) {
			Objects.requireNonNull(path);
			if (!Files.isDirectory(path)) {
				throw new IllegalArgumentException(String.format("%s is not a directory", path.toString()));
			}
		}
	}

	/**
	 * A {@link SimpleFileVisitor} that counts the number of files visited.
	 * <p>
	 * Directories are not counted.
	 */
	public static class CountingVisitor extends SimpleFileVisitor<Path> {
		private int count;

		public int getCount() {
			return count;
		}

		@Override
		public FileVisitResult postVisitDirectory(Path directory, IOException exc) throws IOException {
			// Passes on a failure that happened while listing the directory instead of silently
			// counting a partial tree.
			if (exc != null) {
				throw exc;
			}
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
			count++;
			return FileVisitResult.CONTINUE;
		}
	}

	/**
	 * A {@link SimpleFileVisitor} that moves all the files visited to the supplied target directory, skipping
	 * files that already exist there.
	 * <p>
	 * Sub-classses should {@linkplain #visitResult() provide a FileVisitResult} following the
	 * {@linkplain #visitFile(Path, BasicFileAttributes) visiting of files}.
	 */
	public static class CopyVisitor extends SimpleFileVisitor<Path> {
		private final Path sourceRoot;
		private final Path targetRoot;
		private final StandardCopyOption copyOption;

		public CopyVisitor(Path sourceRoot, Path targetRoot, StandardCopyOption copyOption) {
			this.sourceRoot = sourceRoot;
			this.targetRoot = targetRoot;
			this.copyOption = copyOption;
		}

		public CopyVisitor(Path sourceRoot, Path targetRoot) {
			this(sourceRoot, targetRoot, null);
		}

		@Override
		public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attrs) throws IOException {
			// Mirrors the source layout under targetRoot; a directory that already exists is
			// reused, not replaced.
			Path targetPath = targetRoot.resolve(sourceRoot.relativize(directory));
			if (!Files.exists(targetPath)) {
				Files.createDirectory(targetPath);
			}
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			Path fileName = file.getFileName();
			String absolutePath = file.toFile().getAbsolutePath();
			Path targetFile = targetRoot.resolve(sourceRoot.relativize(file));
			// An existing target is never overwritten; the source file stays in place and is still
			// counted through visitResult.
			if (!targetFile.toFile().exists()) {
				// Path.startsWith matches whole name elements, so only a file named exactly
				// ".nomedia" is copied and left in the source.
				if (fileName.startsWith(".nomedia")) {
					Files.copy(file, targetFile);		
				} else if (AppSettings.isDirectlyAccessible(absolutePath)) {			
					Files.move(file, targetFile);		
				} else {
					// A file that is not directly accessible but has a MediaStore row is copied,
					// and then its row is deleted through the ContentResolver rather than by
					// moving the file.
					Uri uri = mediaUriFor(absolutePath);
					if (uri != null) {					
						Files.copy(file, targetFile);		
						ContentResolver resolver = MIDlet.getContext().getContentResolver();			
						resolver.delete(uri, null, null);
					} else {
						Files.move(file, targetFile);
					}
				}
			}
			// Every visited file, skipped or not, goes through visitResult, so subclasses can
			// count progress or stop the walk.
			return visitResult();
		}

		/**
		 * @return the FileVisitResult to return at the end of visiting files.
		 */
		public FileVisitResult visitResult() {
			// The base class has no result of its own; a subclass must override this or every
			// visitFile call fails.
			throw null;
		}
	}


	/**
	 * Deletes files as they are met and each directory after its contents, using the MediaStore
	 * when a non-accessible path has a cached row.
	 */
	public static class DeleteVisitor extends SimpleFileVisitor<Path> {
		@Override
		public FileVisitResult postVisitDirectory(Path directory, IOException exc) throws IOException {
			// A failure while listing the directory aborts the delete instead of trying to remove
			// a directory that is not empty.
			if (exc != null) {
				throw exc;
			}
			String absolutePath = directory.toFile().getAbsolutePath();
			if (AppSettings.isDirectlyAccessible(absolutePath)) {
				Files.delete(directory);
			} else {
				Uri uri = mediaUriFor(absolutePath);
				if (uri != null) {
					ContentResolver resolver = MIDlet.getContext().getContentResolver();	
					resolver.delete(uri, null, null);
				} else {
					Files.delete(directory);
				}
			}			
			return visitResult();
		}

		/**
		 * Deletes files as they are discovered
		 */
		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)  throws IOException {
			String absolutePath = file.toFile().getAbsolutePath();
			if (AppSettings.isDirectlyAccessible(absolutePath)) {
				Files.delete(file);
			} else {
				Uri uri = mediaUriFor(absolutePath);
				if (uri != null) {
					ContentResolver resolver = MIDlet.getContext().getContentResolver();	
					resolver.delete(uri, null, null);
				} else {
					Files.delete(file);
				}
			}	
			return visitResult();
		}

		/**
		 * @return the FileVisitResult to return at the end of visiting files and directories.
		 */
		public FileVisitResult visitResult() {
			// Overridable hook called once per deleted file or directory.
			return FileVisitResult.CONTINUE;
		}
	}
	
	/**
	 * Both names are normalised the same way as deleteByName before the tree is moved.
	 */
	public static void moveByName(final String from, final String to, final LogSink listener) {
		String fullPathFrom = PathUtils.normalizePath(from);
		Path srcPath = new File(fullPathFrom).toPath();		
		String fullPathTo = PathUtils.normalizePath(to);
		Path targetPath = new File(fullPathTo).toPath();
		moveTree(srcPath, targetPath, listener);
	}
	
	/**
	 * Moves a directory tree, first by a plain rename and otherwise file by file followed by deleting the source.
	 */
	@SneakyThrows
	public static void moveTree(Path srcPath, Path targetPath, final LogSink listener) {
		boolean success = true;
		try {
			// A plain rename is tried first. If it returns false or throws, the copy-and-delete
			// path below runs.
			success = srcPath.toFile().renameTo(targetPath.toFile());
		} catch (Throwable e) {
			success = false;
		}
		
		if (!success) {
			try {
				if (listener != null)
					listener.writeEntry("Dateien", "Dateien Verschieben");
				
				requireDirectories(srcPath);
				
				if (listener != null)
					listener.writeLine("Berechne Anzahl der Dateien");
				// The media cache has to be loaded before the copy walk, because CopyVisitor and
				// DeleteVisitor look up every path in it.
				loadMediaIds();
				// The total is counted before any file moves, so progress reads "n von (total)".
				final int total = countFiles(srcPath);
						
				Files.walkFileTree(srcPath, new CopyVisitor(srcPath, targetPath) {
					private int count;
					@Override
					public FileVisitResult visitResult() {
						count++;
						// The walk is stopped once the listener reports it is cancelled; otherwise a
						// progress line is written and the walk goes on.
						if (listener != null && listener.isCancelled()) {
							return FileVisitResult.TERMINATE;
						} else {			
							if (listener != null)
								listener.writeLine("verschoben: " + count + " von (" + total + ")");
							return FileVisitResult.CONTINUE;
						}
					}

				});
				// The second walk removes what is left in the source, including ".nomedia" copies
				// and files that were skipped because the target already existed.
				Files.walkFileTree(srcPath, new DeleteVisitor() {
					private int count;
					@Override
					public FileVisitResult visitResult() {
						count++;
						if (listener != null && listener.isCancelled()) {
							return FileVisitResult.TERMINATE;
						} else {				
							if (listener != null)
								listener.writeLine("gelöschst: " + count);
							return FileVisitResult.CONTINUE;
						}
					}

				});
			} catch (Throwable e) {				
				if (listener != null)
					listener.flush();
				// The listener is flushed before the failure is passed on, so logged progress is
				// not lost.
				throw e;
			}
		}
		if (listener != null)
			listener.flush();
	}
}
