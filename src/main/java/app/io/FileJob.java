/*
 * Runs one file or resource operation per instance. execute opens the path, chooses input or
 * output streams from the mode, passes them to the subclass's processStreams, then closes
 * everything and records the path in a two-generation existence cache. In modes other than 3,
 * reads of "res:" paths come from ResourceLoader, and reads of paths containing ".pk" come from
 * PackLoader while caching is on; every other path is opened through Connector. The static helpers
 * build reading, writing, copying and comparing on anonymous subclasses, work on FileHandle
 * directly for directory walks and deletion, or only reshape path strings. Failures leave as the
 * original Throwable rethrown unchecked, and the counters, copy buffer and cache are static and
 * shared by all callers.
 */
package app.io;

import app.storage.PathUtils;
import app.core.Comparison;
import app.core.DelimitedTokenizer;
import app.core.FinishableRunnable;
import app.core.IndexedList;
import app.core.MessageException;
import app.core.ObjectList;
import app.core.TextUtils2;
import app.logging2.Log2;
import app.storage.FileHandle;
import resources.ResourceLoader;
import app.bluetooth2.ConnectionHandle;
import app.bluetooth2.Connector;
import app.bluetooth2.HttpConnection;
import app.bluetooth2.StreamConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import shared.onyx.langjava.StringTable;

/**
 * Base helper for direct file I/O tasks.
 */
public abstract class FileJob implements FinishableRunnable {

	/**
	 * Location handed to Connector, or a "res:" or package path that execute reads without a
	 * connection.
	 */
	public String path;
	/**
	 * Passed unchanged to processStreams as its third argument.
	 */
	public Object argument;
	/**
	 * The low byte is the Connector access mode; the full value selects the branch in execute.
	 */
	public int mode;
	/**
	 * Only bit 1 is read: when set, a missing file gives processStreams a null input instead of an
	 * error.
	 */
	public int options;
	/**
	 * Set by execute. It stays null for resource and package reads, which makes openStream take
	 * its non-connection branch and makes isSuccess report true.
	 */
	ConnectionHandle target;
	/**
	 * When false, ".pk" paths are opened through Connector like ordinary files.
	 */
	public boolean cacheEnabled = true;
	private boolean tempFile;

	/**
	 * Counts insertions for cacheEntry's rotation and runs from 0 to 600 before both tables roll
	 * over.
	 */
	public static int cacheCount = 0;
	/**
	 * Older generation of path-to-Boolean existence entries, keyed by lower-cased path.
	 */
	public static Hashtable cachePrevious = new Hashtable(301);
	public static Hashtable cacheCurrent = new Hashtable(301);

	/**
	 * Shared by copyEntry and deleteEntry to report progress every ten files.
	 */
	private static int processedCount = 0;
	/**
	 * Allocated only for the length of a copyFiles call; copyEntry reads through it.
	 */
	private static byte[] copyBuffer;

	/**
	 * Orders by toString, so neither argument may be null.
	 */
	public static Comparison ascendingComparator = new Comparison() {
		@Override
		public int compare(final Object a, final Object b) {
			return a.toString().compareTo(b.toString());
		}
	};

	/**
	 * Same key as ascendingComparator with the operands swapped, so "b" sorts before "a".
	 */
	public static Comparison descendingComparator = new Comparison() {
		@Override
		public int compare(final Object a, final Object b) {
			final String left = a.toString();
			final String right = b.toString();
			return right.compareTo(left);
		}
	};

	/**
	 * Mode 1 opens the path for reading.
	 */
	public FileJob(final String path) {
		this(path, 1);
	}

	public FileJob(final String path, final int mode) {
		this(path, mode, null);
	}

	public FileJob(final String path, final int mode, final Object editorReference) {
		this.path = path;
		this.mode = mode;
		this.argument = editorReference;
	}

	public void execute() {
		InputStream input = null;
		OutputStream output = null;
		FileHandle handle = null;
		try {
			try {
				final boolean isResource = path.startsWith("res:");
				final boolean packed = cacheEnabled && !isResource && path.indexOf(".pk") != -1;
				if (mode == 3 || !isResource && !packed) {
					// All four numbered modes reduce to 1 or 3 in the low byte, e.g. 515 & 0xff =
					// 3 and 1027 & 0xff = 3. A temp job opens "path.temp" here and renames it in
					// the finally block.
					target = Connector.open(tempFile ? path + ".temp" : path, mode & 0xff);
				}
				// Null unless the connection is a FileHandle; the write branches then open
				// nothing, and processStreams gets a null output.
				handle = fileTarget();
				// 1: read, 3: overwrite, 259: create only if missing, 515: append, 1027: read and delete afterwards
				switch (mode) {
					// Mode 1027 reads like mode 1; the finally block deletes the file afterwards.
					case 1:
					case 1027:
						input = openStream(packed);
						break;
					case 3:
						// An existing file is deleted and recreated so the output starts empty; a
						// failed delete is only printed, and creation is still tried.
						if (handle != null) {
							if (existsIn(path, handle)) {
								try {
									handle.delete();
								} catch (final Exception ex) {
									System.out.println("Delete failed? " + ex);
								}
							}
							handle.createFile();
							output = handle.openOutput();
						}
						break;
					case 259:
						if (handle != null) {
							// The early return leaves an existing file untouched, but the outer
							// finally block still runs.
							if (existsIn(path, handle)) {
								handle.close();
								return;
							}
							handle.createFile();
							output = handle.openOutput();
						}
						break;
					case 515:
						if (handle != null) {
							if (!existsIn(path, handle)) {
								handle.createFile();
								output = handle.openOutput();
							} else {
								// Opening at the current length makes the new bytes follow the
								// existing content.
								output = handle.openAppendStream(handle.getLength());
							}
						}
						break;
					default:
						break;
				}
				processStreams(input, output, argument);
			} finally {
				// The inner finally makes the handle cleanup run even when closing or flushing a
				// stream throws.
				try {
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.flush();
						output.close();
					}
				} finally {
					if (handle != null) {
						// The hook sees the handle after the streams are closed and before the
						// delete, the rename and the close.
						beforeClose(handle);
						if (mode == 1027) {
							handle.delete();
						}
						if (tempFile) {
							handle.rename(path);
						}
						handle.close();
						// Every job that held a file handle records its path as existing, even
						// after mode 1027 has deleted it.
						cacheEntry(path.toLowerCase(), true);
					}
				}
			}
		} catch (final Throwable thrown) {
			// The original Throwable is rethrown unchanged; checked exceptions are not wrapped.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Gets null for whichever stream the mode does not open. With options bit 1, the input can
	 * also be null for a missing file.
	 */
	protected abstract void processStreams(final InputStream istream, final OutputStream ostream, final Object aux);

	/**
	 * The null check avoids handing a null path to Connector; existence is checked through a
	 * freshly opened handle.
	 */
	public static boolean isExisting(final String path) {
		return path != null && existsIn(path, null);
	}

	public static boolean existsIn(final String path, final ConnectionHandle handle) {
		return exists(path, handle);
	}

	/**
	 * Returns the last-modified timestamp for a file path, or 0 if unavailable.
	 */
	public static long lastModified(final String path) {
		FileHandle handle = null;
		try {
			handle = (FileHandle) Connector.open(path);
			if (handle == null || !handle.exists()) {
				return 0L;
			}
			return handle.getLastModified();
		} catch (final Exception ex) {
			Log2.printError("lastModified '" + path + "'", ex);
			return 0L;
		} finally {
			try {
				if (handle != null) {
					handle.close();
				}
			} catch (final Exception ignored) {
			}
		}
	}

	/**
	 * Opens and closes its own handle; for paths below ".pk/" or ".pk2/", a package entry counts
	 * as existing.
	 */
	public static boolean existsSimple(final String path) {
		return checkExists(path, null, false);
	}

	public static boolean exists(final String path, final ConnectionHandle handle) {
		return checkExists(path, handle, false);
	}

	/**
	 * The parameter carries execute's packed flag. It picks PackLoader over ResourceLoader only
	 * when there is no connection.
	 */
	private InputStream openStream(final boolean readable) {
		try {
			if (target == null) {
				InputStream stream;
				if (readable && cacheEnabled) {
					stream = PackLoader.openPackageBasic(path, null, 10);
					// The cast expects PackLoader to return an EntryInputStream; a stream already
					// reported exhausted is treated as a missing file.
					if (stream == null || ((EntryInputStream) stream).isExhausted()) {
						throw new IOException("File not found \"" + path + "\"!");
					}
				} else {
					stream = ResourceLoader.openResource(path);
				}
				if (stream != null) {
					return stream;
				}
				throw new IllegalArgumentException(
					TextUtils2.fillTemplate(StringTable.errorOpenFile + " (istream == null)", new String[]{path})
				);
			}
			// For an HttpConnection this check always passes, so HTTP targets go straight to
			// openInputStream.
			if (!existsIn(path, target)) {
				if ((options & 1) != 0) {
					return null;
				}
				throw new IOException(
					TextUtils2.fillTemplate(StringTable.errorOpenFile + " (!exists)", new String[]{path})
				);
			}
			if (target instanceof FileHandle) {
				return ((FileHandle) target).openInput();
			}
			return ((StreamConnection) target).openInputStream();
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * A passed FileHandle is used and left open; with any other handle type or with null, the path
	 * is opened here and closed in the finally block. Exceptions are swallowed, and exists keeps
	 * whatever value it had reached.
	 */
	private static boolean checkExists(final String path, final ConnectionHandle handle, final boolean directoryOnly) {
		if (handle instanceof HttpConnection) {
			return true;
		}

		FileHandle fileHandle = handle instanceof FileHandle ? (FileHandle) handle : null;
		final boolean opened = fileHandle == null;
		boolean exists = false;

		try {
			if (opened) {
				fileHandle = (FileHandle) Connector.open(path);
			}
			exists = fileHandle.exists();
			if (exists && directoryOnly) {
				exists = fileHandle.isDirectory();
			}
			// An entry below a package file exists when the package holds it; execute reads such
			// paths from the package too.
			if (!exists && opened && !directoryOnly && TextUtils2.indexOfAny(path, new String[]{".pk/", ".pk2/"}) >= 0) {
				// Not tried for directory checks or caller-supplied handles, so exists with a
				// handle and isDirectory never consult packages.
				final InputStream entry = PackLoader.openPackageBasic(path, null, 10);
				exists = entry != null;
				if (entry != null) {
					entry.close();
				}
			}
		} catch (final Exception ignored) {
		} finally {
			try {
				if (fileHandle != null && opened) {
					fileHandle.close();
				}
			} catch (final Exception ignored) {
			}
		}

		return exists;
	}

	/**
	 * Cuts at the last dot: "notes.txt" gives "notes", and a name without a dot comes back
	 * unchanged.
	 */
	public static String stripExtension(final String path) {
		if (path == null) {
			return path;
		}
		final int extensionOffset = path.lastIndexOf('.');
		return extensionOffset >= 0 ? path.substring(0, extensionOffset) : path;
	}

	public static Vector<String> readLastLines(final String path, final int count) {
		// Guesses 150 bytes per line. For count 20, tailBytes is 3000, so a 10000-byte file is
		// entered at offset 7000. A file at or under 3000 bytes gives an offset of zero or less
		// and is read whole. A negative count also reads the whole file and skips the trimming
		// below.
		final long tailBytes = count * 150;
		final Vector<String> lines = new Vector<String>();
		final FileJob job = new FileJob(path) {
			@Override
			protected void processStreams(final InputStream reader, final OutputStream writer, final Object context) {
				try {
					// The target is open at this point, because execute calls processStreams only
					// after connecting.
					final long size = getTargetSize();
					final long offset = tailBytes < 0L ? 0L : size - tailBytes;
					if (offset > 0L) {
						reader.skip(offset);
					}
					final LineReader lineReader = new LineReader(new InputStreamReader(reader));
					// skip the partial line after seeking
					if (offset > 0L) {
						lineReader.readLine();
					}
					while (true) {
						final String line = lineReader.readLine();
						if (line == null) {
							break;
						}
						lines.addElement(line);
					}
					lineReader.close();
					final int max = count;
					if (max > 0) {
						// The 150-byte guess can pick up more lines than requested; the oldest
						// ones are dropped here until count remain.
						final int excess = lines.size() - max;
						if (excess > 0) {
							for (int i = 0; i < excess; i++) {
								lines.removeElementAt(0);
							}
						}
					}
				} catch (final Throwable thrown) {
					throw sneakyThrow(thrown);
				}
			}
		};
		job.execute();
		return lines;
	}

	public static byte[] readAllBytes(final InputStream stream) throws IOException {
		// Returns null for a null stream or for an EntryInputStream already reported exhausted.
		// Otherwise the stream is read to the end and closed.
		if (stream != null && !isComplete(stream)) {
			final ByteArrayOutputStream output = new ByteArrayOutputStream();
			copyStream(stream, output);
			stream.close();
			return output.toByteArray();
		}
		return null;
	}

	/**
	 * Renames the existing file at the specified path to the given name.
	 */
	public static void writeContent(final String path, final String content) {
		// Clearing the cache first drops existence entries that the rename is about to make stale.
		try {
			clearCache();
			final FileHandle handle = (FileHandle) Connector.open(path, 3);
			try {
				if (!handle.exists()) {
					throw new MessageException(StringTable.errorRenameDirectory, path);
				}
				handle.rename(content);
				handle.getDirectoryPath();
			} finally {
				if (handle != null) {
					handle.close();
				}
			}
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Finds the first directory entry (FileHandle style) that contains the
	 * specified entry segment.
	 */
	public static String findEntry(final String path) {
		// Splits at the last '/', then returns the first listed child whose name contains the
		// final segment. For "/data/log", the child "catalog.txt" matches and gives
		// "/data/catalog.txt". A path with no '/' is used as both directory and selector. Any
		// failure, or no match, gives null.
		FileHandle handle = null;
		try {
			int split = path.lastIndexOf('/');
			String directory = path;
			String selector = path;
			if (split != -1) {
				directory = path.substring(0, split);
				selector = path.substring(split + 1);
			}
			handle = (FileHandle) Connector.open(directory);
			if (handle.isDirectory()) {
				final Enumeration all = handle.listElementsFiltered("*", true);
				while (all.hasMoreElements()) {
					final String child = (String) all.nextElement();
					if (child.contains(selector)) {
						return TextUtils2.withTrailingSlash(directory) + child;
					}
				}
			}
		} catch (final Exception ignored) {
		} finally {
			try {
				if (handle != null) {
					handle.close();
				}
			} catch (final Exception ignored) {
			}
		}
		return null;
	}

	public static String parentPath(final String path) {
		if (path == null) {
			return null;
		}
		// Backslashes count as separators only for finding the split; the result keeps the
		// separators as written. "a\b\c.txt" gives "a\b", and a path without any separator gives
		// "".
		final int split = path.replace('\\', '/').lastIndexOf('/');
		if (split < 0) {
			return "";
		}
		return path.substring(0, split);
	}

	/**
	 * The first 300 entries after a reset go into cachePrevious and the next 300 into
	 * cacheCurrent. The 601st makes cacheCurrent the previous generation, starts an empty current
	 * one and resets the counter to 0; that entry goes into the new previous table.
	 */
	private static void cacheEntry(final String path, final boolean exists) {
		int count = cacheCount;
		if (count < 300) {
			++count;
			cacheCount = count;
			if (exists) {
				cachePrevious.put(path, Boolean.TRUE);
			} else {
				cachePrevious.put(path, Boolean.FALSE);
			}
		} else if (count < 600) {
			++count;
			cacheCount = count;
			if (exists) {
				cacheCurrent.put(path, Boolean.TRUE);
			} else {
				cacheCurrent.put(path, Boolean.FALSE);
			}
		} else {
			cacheCount = 0;
			cachePrevious = cacheCurrent;
			cacheCurrent = new Hashtable(301);
			if (exists) {
				cachePrevious.put(path, Boolean.TRUE);
			} else {
				cachePrevious.put(path, Boolean.FALSE);
			}
		}
	}

	/**
	 * Writes the given content snapshot into the specified target path.
	 */
	public static void writeBytes(final String path, final byte[] content) {
		// Mode 3 replaces any existing file, and the whole array is written.
		final InputStream persistContent = new ByteArrayInputStream(content);
		final FileJob writer = new FileJob(path, 3) {
			@Override
			protected void processStreams(final InputStream unused, final OutputStream writer, final Object context) {
				FileJob.transfer(persistContent, writer, null);
			}
		};
		writer.execute();
	}

	/**
	 * Returns the path itself (if it exists) followed by the existing numbered
	 * variants "name_2.ext", "name_3.ext", ... up to the given maximum.
	 */
	public static IndexedList<String> listNumberedVariants(final String path, final int max) {
		// Numbering stops at the first missing variant: with "a_2.txt" absent, "a_3.txt" is not
		// listed. The variants are listed even when the path itself does not exist.
		final ObjectList<String> variants = new ObjectList<>();
		if (existsSimple(path)) {
			variants.add(path);
		}
		for (int number = 2; number < max + 1; number++) {
			final String variant = numberedPath(path, number);
			if (!existsSimple(variant)) {
				break;
			}
			variants.add(variant);
		}
		return variants;
	}

	/**
	 * The result keeps the dot, e.g. ".txt"; a name without a dot gives "".
	 */
	public static String extension(final String path) {
		if (path == null) {
			return path;
		}
		final int extensionOffset = path.lastIndexOf('.');
		if (extensionOffset >= 0) {
			return path.substring(extensionOffset);
		}
		return "";
	}

	/**
	 * For "dir/a.txt" and 3, this joins "dir" with "a_3.txt" to give "dir/a_3.txt".
	 */
	public static String numberedPath(final String path, final int number) {
		return joinPath(parentPath(path), baseName(path) + "_" + number + extension(path));
	}

	private FileHandle fileTarget() {
		final ConnectionHandle connection = target;
		if (connection instanceof FileHandle) {
			return (FileHandle) connection;
		}
		return null;
	}

	/**
	 * Equal lengths are required first. fileSize reports 0 for missing files, so the existence
	 * check is still needed. The result is kept in an array because the anonymous classes cannot
	 * assign a captured local.
	 */
	public static boolean contentEquals(final String first, final String second) {
		if (fileSize(first) != fileSize(second)) {
			return false;
		}
		if (existsSimple(first) && existsSimple(second)) {
			final boolean[] equal = {true};
			new FileJob(first) {
				@Override
				protected void processStreams(final InputStream firstStream, final OutputStream unused, final Object context) {
					// The second file is opened while the first stream is still open, so both are
					// read in step.
					new FileJob(second) {
						@Override
						protected void processStreams(final InputStream secondStream, final OutputStream unusedOut, final Object innerContext) {
							try {
								final byte[] firstBuffer = new byte[2048];
								final byte[] secondBuffer = new byte[2048];
								int read;
								do {
									read = firstStream.read(firstBuffer);
									// A different read count, including one side reaching the end
									// first, counts as unequal. Both sides reaching the end
									// together ends the loop with equal left true.
									if (read != secondStream.read(secondBuffer)) {
										equal[0] = false;
										return;
									}
									if (read <= 0) {
										return;
									}
								} while (TextUtils2.startsWithBytes(firstBuffer, secondBuffer, read));
								equal[0] = false;
							} catch (final Throwable thrown) {
								throw sneakyThrow(thrown);
							}
						}
					}.execute();
				}
			}.execute();
			return equal[0];
		}
		return false;
	}

	/**
	 * Reading through readFileLimited with -1 as the limit.
	 */
	public static byte[] readBytes(final String path) {
		return readFileLimited(path, -1);
	}

	/**
	 * Returns null when isSuccess fails, i.e. for an HTTP status outside 200 to 299. Errors while
	 * reading still propagate from execute.
	 */
	public static byte[] readFileLimited(final String path, final int limit) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final FileJob job = new FileJob(path) {
			@Override
			protected void processStreams(final InputStream reader, final OutputStream writer, final Object context) {
				FileJob.transfer(EntryInputStream.wrap(reader, limit), output, null);
			}
		};
		job.execute();
		if (job.isSuccess()) {
			return output.toByteArray();
		}
		return null;
	}

	/**
	 * Exactly one slash ends up between the parts: "dir/" with "/a" gives "dir/a". Only one
	 * leading slash is removed from the child.
	 */
	public static String joinPath(final String directory, String child) {
		if (child.startsWith("/")) {
			child = child.substring(1);
		}
		if (directory.endsWith("/")) {
			return directory + child;
		}
		return directory + "/" + child;
	}

	/**
	 * A single trailing slash is dropped first, so "a/b/" gives "b". A path without '/' comes back
	 * whole.
	 */
	public static String fileName(String path) {
		if (path == null) {
			return null;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		int split = path.lastIndexOf('/');
		if (split < 0) {
			return path;
		}
		split++;
		return path.substring(split);
	}

	/**
	 * Copies a file or directory tree, creating the destination directories first.
	 * Entries whose names start with the skip prefix are left out.
	 */
	public static void copyFiles(final String source, final String destination, final String skipPrefix, final LogSink listener) {
		// Every prefix of the destination is created as a directory before copying. Prefixes
		// ending in ":/", such as a scheme or drive, are not opened; they get "//" appended
		// instead.
		try {
			try {
				if (source == null || source.length() == 0 || destination == null || destination.length() == 0) {
					return;
				}
				if (listener != null) {
					listener.writeEntry("Dateien", "Dateien kopieren");
				}
				final DelimitedTokenizer tokenizer = new DelimitedTokenizer(destination, "/");
				String current = "";
				while (tokenizer.hasMoreTokens()) {
					current = current + tokenizer.nextToken() + "/";
					if (!current.endsWith(":/")) {
						final FileHandle directory = (FileHandle) Connector.open(current, 3);
						if (!directory.exists()) {
							directory.makeDirectory();
						}
						directory.close();
						continue;
					}
					current = current + "//";
				}
				processedCount = 0;
				// The shared static buffer and counter make copyFiles non-reentrant. Concurrent
				// copies would overwrite each other's buffer.
				copyBuffer = new byte[4096];
				// The source is opened for reading and the destination with mode 3. copyEntry
				// takes over both handles and closes them.
				copyEntry((FileHandle) Connector.open(source, 1), (FileHandle) Connector.open(destination, 3), skipPrefix, listener);
			} finally {
				copyBuffer = null;
				if (listener != null) {
					listener.flush();
				}
			}
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Recursive worker for copyFiles, and it relies on copyBuffer being allocated there. It always
	 * closes both handles. A cancel seen on entry skips this entry and, through the recursion,
	 * every entry not yet started.
	 */
	private static void copyEntry(final FileHandle source, final FileHandle destination, final String skipPrefix, final LogSink listener) {
		try {
			if (listener != null && listener.isCancelled()) {
				try {
					destination.close();
				} catch (final Exception ignored) {
				}
				try {
					source.close();
				} catch (final Exception ignored) {
				}
				return;
			}
			if (!source.exists()) {
				throw new IOException("copyFiles: Can not find source: " + source.getDirectoryPath() + ".");
			}
			if (!source.canRead()) {
				throw new IOException("copyFiles: No right to source: " + source.getDirectoryPath() + ".");
			}
			if (source.isDirectory()) {
				try {
					if (!destination.exists()) {
						destination.makeDirectory();
					}
					final Enumeration<String> children = source.listElementsFiltered("*", true);
					while (children.hasMoreElements()) {
						final String child = children.nextElement();
						if (skipPrefix != null && child.startsWith(skipPrefix)) {
							continue;
						}
						// Child handles are built from each directory's URL plus the listed name
						// and are copied depth first.
						final FileHandle childTarget = (FileHandle) Connector.open(destination.getUrl() + child, 3);
						copyEntry((FileHandle) Connector.open(source.getUrl() + child, 1), childTarget, skipPrefix, listener);
					}
				} finally {
					try {
						destination.close();
					} catch (final Exception ignored) {
					}
					try {
						source.close();
					} catch (final Exception ignored) {
					}
				}
			} else {
				InputStream input = null;
				OutputStream output = null;
				try {
					// The destination is deleted and recreated, so a longer old file leaves no
					// tail.
					if (destination.exists()) {
						destination.delete();
					}
					destination.createFile();
					input = source.openInput();
					output = destination.openOutput();
					final long size = source.getLength();
					// report percentages only for large files
					final boolean showPercent = size >= 1000000L;
					final long step = size / 10L;
					long copied = 0L;
					int percent = 0;
					while (true) {
						final int read = input.read(copyBuffer);
						// A cancel during the loop leaves the bytes written so far, and the file
						// is still counted below.
						if (read < 0 || listener != null && listener.isCancelled()) {
							break;
						}
						if (read > 0) {
							output.write(copyBuffer, 0, read);
						}
						if (showPercent) {
							if (copied > percent * step) {
								if (listener != null) {
									listener.writeLine(" kopiert:" + processedCount + "(" + percent * 10 + "%)");
								}
								percent++;
							}
							copied += (long) read;
						}
					}
					final int count = ++processedCount;
					if (listener != null && count % 10 == 0) {
						listener.writeLine(" kopiert:" + processedCount);
					}
				} catch (final IOException ex) {
					// Any IOException during the copy is replaced by one naming both URLs.
					throw new IOException("copyFiles: Unable to copy file: " + source.getUrl() + " to " + destination.getUrl());
				} finally {
					if (output != null) {
						try {
							output.flush();
							output.close();
						} catch (final Exception ignored) {
						}
					}
					if (input != null) {
						try {
							input.close();
						} catch (final Exception ignored) {
						}
					}
					try {
						destination.close();
					} catch (final Exception ignored) {
					}
					try {
						source.close();
					} catch (final Exception ignored) {
					}
				}
			}
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The destination is opened with mode 3 while the source stream is still open, and 2048-byte
	 * chunks are copied until read returns -1.
	 */
	public static void copyFile(final String source, final String destination) {
		new FileJob(source) {
			@Override
			protected void processStreams(final InputStream sourceStream, final OutputStream unused, final Object context) {
				new FileJob(destination, 3) {
					@Override
					protected void processStreams(final InputStream unusedIn, final OutputStream destinationStream, final Object innerContext) {
						try {
							final byte[] buffer = new byte[2048];
							while (true) {
								final int read = sourceStream.read(buffer);
								if (read > 0) {
									destinationStream.write(buffer, 0, read);
									continue;
								}
								if (read == -1) {
									return;
								}
							}
						} catch (final Throwable thrown) {
							throw sneakyThrow(thrown);
						}
					}
				}.execute();
			}
		}.execute();
	}

	public static String baseName(final String path) {
		return stripExtension(fileName(path));
	}

	/**
	 * Copies the source to the destination; if the destination exists, reuses an
	 * identical numbered variant or copies to the next free numbered path.
	 */
	public static String copyUnique(final String source, final String destination) {
		// Variants are checked from the highest number down, and an identical one is reused. If
		// the destination and "a_2.txt" exist and neither matches, the list has 2 entries and the
		// copy goes to "a_3.txt".
		if (!existsSimple(destination)) {
			copyFile(source, destination);
			return destination;
		}
		final IndexedList<String> variants = listNumberedVariants(destination, 16);
		for (int i = variants.size() - 1; i >= 0; i--) {
			final String variant = variants.elementAt(i);
			if (contentEquals(source, variant)) {
				return variant;
			}
		}
		final String next = numberedPath(destination, variants.size() + 1);
		copyFile(source, next);
		return next;
	}

	/**
	 * Returns the number of bytes copied and closes neither stream. Up to 100 zero-length reads in
	 * a row are retried; the 101st fails.
	 */
	public static long transfer(final InputStream input, final OutputStream output, final ProgressListener2 listener) {
		try {
			final byte[] buffer = new byte[4096];
			long total = 0L;
			while (true) {
				int emptyReads = 0;
				int read;
				while (true) {
					read = input.read(buffer);
					if (read != 0) {
						break;
					}
					if (++emptyReads > 100) {
						throw new Exception("Read 0 bytes for too long!");
					}
				}
				if (read < 0) {
					return total;
				}
				output.write(buffer, 0, read);
				total += read;
				if (listener != null) {
					final long chunk = read;
					// A true result from the listener stops the copy with an AbortedException,
					// thrown although it is checked.
					if (listener.onProgress(chunk, total)) {
						throw new AbortedException();
					}
				}
			}
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * A missing file and any error both give 0, the same as an empty file.
	 */
	public static long fileSize(final String path) {
		FileHandle handle = null;
		try {
			handle = (FileHandle) Connector.open(path);
			if (!handle.exists()) {
				return 0L;
			}
			return handle.getLength();
		} catch (final Exception ignored) {
			return 0L;
		} finally {
			try {
				if (handle != null) {
					handle.close();
				}
			} catch (final Exception ignored) {
			}
		}
	}

	public static void copyStream(final InputStream input, final OutputStream output) {
		transfer(input, output, null);
	}

	/**
	 * Returns true only when this call creates the directory, and then records it in the existence
	 * cache lower-cased. An existing path or any exception gives false.
	 */
	public static boolean createDirectory(final String path) {
		if (isExisting(path)) {
			return false;
		}
		FileHandle handle = null;
		try {
			handle = (FileHandle) Connector.open(path, 3);
			if (existsIn(path, handle) && handle.isDirectory()) {
				return false;
			}
			handle.makeDirectory();
			cacheEntry(path.toLowerCase(), true);
			return true;
		} catch (final Exception ignored) {
			return false;
		} finally {
			try {
				if (handle != null) {
					handle.close();
				}
			} catch (final Exception ignored) {
			}
		}
	}

	/**
	 * Returns the directory holding a package file (".pk" / ".pk2"), also for
	 * paths pointing into a package; other paths are returned unchanged.
	 */
	public static String containerDirectory(final String path) {
		// "x/a.pk" gives "x", and "x/a.pk/in/b" is cut at ".pk/" to "x/a" and also gives "x".
		final String[] packageSuffixes = {".pk", ".pk2"};
		final String[] packageDirectories = {".pk/", ".pk2/"};
		if (TextUtils2.indexOfSuffix(path, packageSuffixes) >= 0) {
			return parentPath(path);
		}
		final int offset = TextUtils2.indexOfAny(path.replace('\\', '/'), packageDirectories);
		return offset >= 0 ? parentPath(path.substring(0, offset)) : path;
	}

	/**
	 * Works only on paths containing ':'. Parents are created first, and recursion stops at the
	 * first existing one or at a parent without ':'.
	 */
	public static void createDirectories(final String path) {
		if (path != null && path.indexOf(':') != -1) {
			if (isExisting(TextUtils2.withTrailingSlash(path))) {
				return;
			}
			createDirectories(parentPath(path));
			createDirectory(TextUtils2.withTrailingSlash(path));
		}
	}

	/**
	 * Normalizes first, so the split is found in PathUtils' form of the path.
	 */
	public static String directoryOf(final String path) {
		return parentPath(PathUtils.normalizePath(path));
	}

	public static void delete(final String path) {
		deleteWithListener(path, null);
	}

	public static String stripFileScheme(String path) {
		if (path.startsWith("file:///")) {
			path = path.substring(8);
		}
		if (path.startsWith("file://")) {
			path = path.substring(7);
		} else if (path.startsWith("file:/")) {
			path = path.substring(6);
		}
		return path;
	}

	public static void deleteWithListener(final String path, final LogSink listener) {
		deleteAll(new String[]{path}, listener);
	}

	public static String rootName(final String path) {
		final String plain = stripFileScheme(path);
		final int split = plain.indexOf("/", 1);
		return split >= 0 ? plain.substring(plain.startsWith("/") ? 1 : 0, split) : plain;
	}

	/**
	 * Deletes depth first, so a directory is removed only after its children. Only the top-level
	 * call requires the path to exist. A cancel is checked after the children, before this entry
	 * itself is deleted.
	 */
	private static void deleteEntry(final String path, final boolean mustExist, final LogSink listener) {
		try {
			final FileHandle handle = (FileHandle) Connector.open(path, 3);
			try {
				if (mustExist && !handle.exists()) {
					throw new MessageException(StringTable.errorFileNotFound, path);
				}
				if (handle.isDirectory()) {
					final Enumeration<String> children = handle.listElementsFiltered("*", true);
					while (children.hasMoreElements()) {
						final String child = children.nextElement();
						deleteEntry(handle.getUrl() + child, false, listener);
					}
				}
				if (listener != null && listener.isCancelled()) {
					return;
				}
				handle.delete();
				if (++processedCount % 10 == 0 && listener != null) {
					listener.writeLine(" gel\u00f6scht:" + processedCount);
				}
			} finally {
				if (handle != null) {
					handle.close();
				}
			}
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Resets the shared counters and the existence cache first. Null entries and entries one
	 * character long or shorter are skipped.
	 */
	public static void deleteAll(final String[] paths, final LogSink listener) {
		try {
			try {
				if (paths == null || paths.length == 0) {
					return;
				}
				if (listener != null) {
					listener.writeEntry("Dateien", "Dateien l\u00f6schen");
					// The half-second pause follows the header entry given to the listener.
					Thread.sleep(500L);
				}
				int i = 0;
				processedCount = 0;
				cacheCount = 0;
				clearCache();
				for (; i < paths.length; i++) {
					final String path = paths[i];
					if (path != null && path.length() > 1) {
						deleteEntry(paths[i], true, listener);
					}
				}
			} finally {
				if (listener != null) {
					listener.flush();
				}
			}
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Keeps cacheCount, so the next rotation still happens at the count it had reached.
	 */
	public static void clearCache() {
		cachePrevious.clear();
		cacheCurrent.clear();
	}

	/**
	 * Opening or listing failures give false, the same as an empty directory.
	 */
	public static boolean hasEntries(final String path) {
		FileHandle handle = null;
		try {
			handle = (FileHandle) Connector.open(path);
			return handle.listElements().hasMoreElements();
		} catch (final Exception ignored) {
			return false;
		} finally {
			try {
				if (handle != null) {
					handle.close();
				}
			} catch (final Exception ignored) {
			}
		}
	}

	/**
	 * Any exception from the check or the deletion is swallowed.
	 */
	public static void deleteIfExists(final String path) {
		try {
			if (isExisting(path)) {
				delete(path);
			}
		} catch (final Exception ignored) {
		}
	}

	public static void collectFiles(final String path, final ObjectList<String> result, final String filter) throws IOException {
		collectFilesExcluding(path, result, filter, null);
	}

	/**
	 * The filter is passed to the listing and then also matched as a substring of the full entry
	 * path; "*" accepts everything. An entry containing the exclude text is dropped.
	 */
	public static void collectFilesExcluding(final String path, final ObjectList<String> result, final String filter, final String exclude) throws IOException {
		final FileHandle handle = (FileHandle) Connector.open(path);
		try {
			if (handle.exists()) {
				final Enumeration entries = handle.listElementsFiltered(filter, true);
				if (entries != null) {
					while (entries.hasMoreElements()) {
						final String entry = TextUtils2.withTrailingSlash(path) + (String) entries.nextElement();
						// A null filter is checked before the indexOf call, so it accepts every
						// entry.
						if (filter == null || "*".equals(filter) || entry.indexOf(filter) != -1) {
							if (exclude != null) {
								if (entry.indexOf(exclude) == -1) {
									result.append(entry);
								}
								continue;
							}
							result.append(entry);
						}
					}
				}
			}
		} finally {
			handle.close();
		}
	}

	/**
	 * Requires an existing directory; package entries are never reported as directories.
	 */
	public static boolean isDirectory(final String path) {
		return checkExists(path, null, true);
	}

	/**
	 * Only an EntryInputStream can report itself complete; every other stream gives false.
	 */
	public static boolean isComplete(final InputStream stream) {
		if (!(stream instanceof EntryInputStream)) {
			return false;
		}
		return ((EntryInputStream) stream).isExhausted();
	}

	/**
	 * Only an HTTP target is checked, passing for statuses 200 to 299. File, resource and package
	 * jobs always succeed here. A failure to read the status is logged and gives false.
	 */
	public boolean isSuccess() {
		try {
			final ConnectionHandle connection = target;
			if (connection instanceof HttpConnection) {
				final int status = ((HttpConnection) connection).getResponseCode();
				return 200 <= status && status <= 299;
			}
			return true;
		} catch (final Exception ex) {
			Log2.printError("isSuccess " + path, ex);
			return false;
		}
	}

	/**
	 * Called by execute only when the target is a FileHandle, with the streams already closed.
	 */
	protected void beforeClose(final FileHandle handle) {
	}

	@Override
	public void finish() {
	}

	/**
	 * Gives 0 when the target is not a FileHandle, including before execute runs.
	 */
	public long getTargetSize() {
		final FileHandle handle = fileTarget();
		if (handle == null) {
			return 0L;
		}
		return handle.getLength();
	}

	/**
	 * Runnable entry point: unlike execute, it logs any failure and returns.
	 */
	@Override
	public void run() {
		try {
			execute();
		} catch (final Throwable ex) {
			Log2.error("FILE_IO Error " + ex + " " + path);
		}
	}

	/**
	 * Writes to a ".temp" file first and renames it to the real path when done.
	 */
	public FileJob useTempFile() {
		// Must be called before execute, since execute decides from this flag which name to open
		// and whether to rename afterwards.
		tempFile = true;
		return this;
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast is unchecked and converts nothing. It never returns, and its declared result
		// lets callers write "throw sneakyThrow(x)" so the compiler sees the path end.
		throw (T) thrown;
	}

	/**
	 * Thrown by transfer when its listener asks to stop, with the message from
	 * StringTable.canceledByUser.
	 */
	public static class AbortedException extends Exception {
		public AbortedException() {
			super(StringTable.canceledByUser);
		}
	}
}
