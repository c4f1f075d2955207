package app.io;

import app.bluetooth2.Connector;
import app.db2.ConnectionFactory;
import app.mbtiles.LocalPackFormat;
import app.pack.PackLocator;
import app.pack.PkFileReader;
import app.storage.FileHandle;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * This class provides function to access plain files or PK2 package entries.
 * <p><b>openPackage()</b></p>
 * Opens an <code><b>EntryInputStream</b></code>. The returned stream 
 * reads either a local file, data from the cache store or a package entry.
 * The low two bits of the open flags select plain file access (0) or
 * package access (2).
 */
public final class PackLoader {
	private static Hashtable cache = new Hashtable();	
	
	public static PackLoader instance;
	private static CacheStore cacheStore; 
	private static ConnectionFactory connectionFactory;
	
	private FileHandle archive;
	private InputStream stream;
	
	/**
	 * Schliesst offene Pakete und leert die Puffer der Paketleser.
	 */
	public static void release() {
		if(instance != null) {
			instance.close();
			instance = null;
		}
		PkFileReader.clearCache();
		LocalPackFormat.clearCache();
	}

	/**
	 * Opens the requested resource either directly from storage or from a PK2
	 * package entry. The low two bits of {@code oflag} select the access type.
	 */
	public static EntryInputStream openPackage(String pk2Name, String entryName, EntryInputStream recycle, int oflag, int cache, StatusHolder status) {
		EntryInputStream result = null;

		if (pk2Name != null) {
			// Access type 0 loads a plain file or cached entry, 2 opens a local package file; 1
			// and 3 yield null.
			int io = oflag & 3;
			
			//Standard: Datei ist ein normaler FileEntry
			if (io == 0) {
				if(instance == null)
					instance = new PackLoader();
				
				boolean tryCache = (cacheStore == null || cacheStore.isAvailable());
				
				// Wenn er cachen will
				tryCache = tryCache && (oflag & 0x10) != 0;
				
				result = instance.loadEntry(pk2Name, entryName, recycle, cache, tryCache, status);
			}
			// Read local package file
			else if (io == 2) {
				PackLocator locator = new PackLocator(pk2Name);
				
				if(PkFileReader.isPackType(locator)) {
					// Bit 4 of oflag requests read-only access for both package formats.
					boolean forceReadOnly = (oflag & 4) != 0;
					
					result = PkFileReader.openFile(locator, forceReadOnly, recycle);
				}									
				else if (LocalPackFormat.isMbTiles(locator)) {
					boolean readOnly = (oflag & 4) != 0;
					
					result = LocalPackFormat.loadTile(connectionFactory, locator, readOnly, recycle);					
				}					
				else {				
					throw new RuntimeException("Unsupported PK file type '" + pk2Name + "'!");				
				}
			}
		}

		// A stream with no source or a limit of -1 is closed and reported as null, so callers only
		// see usable streams.
		if (result != null && result.isExhausted()) {
			result.close();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * @see #openPackage
	 */
	public static EntryInputStream openPackageBasic(String pk2Name, EntryInputStream recycle, int oflag) {
		return openPackageTrack(pk2Name, recycle, oflag, null);
	}

	/**
	 * @see #openPackage
	 */
	public static EntryInputStream openPackageFlags(String url, EntryInputStream recycle, int oflag, int cacheFlag, StatusHolder status) {
		return openPackage(url, null, recycle, oflag, cacheFlag, status);
	}
	
	/**
	 * @see #openPackage
	 */
	public static EntryInputStream openPackageTrack(String url, EntryInputStream recycle, int oflag, StatusHolder status) {
		return openPackageFlags(url, recycle, oflag, 0, status);
	}
	
	/**
	 * see <code>openPackage</code>
	 */
	private EntryInputStream loadEntry(String url, String packageUrl, EntryInputStream recycle, int cacheMode, boolean allowNetCache, StatusHolder status) {
		FileHandle arc = null;
		//------------------------------			
		
		if (recycle == null) {
			recycle = new EntryInputStream();
		}

		try {
			// The instance archive field is copied in before opening; openArchiveEntry replaces it
			// on success.
			recycle.archive = archive;
			
			arc = (FileHandle) Connector.open(url, 1);
		
			if (FileJob.exists(url, arc)) {
				recycle.openArchiveEntry(arc);
				recycle.inMemory = false;
				// Clearing arc hands ownership to the stream, so the catch block will not close it
				// twice.
				arc = null;
			}	
			// Alternativ aus dem Netz laden
			else {
				try {
					arc.close();
				}
				catch (Exception e) {
					// ignore
				}
				arc = null;
				
				boolean tryDownload = true;
				
				// Request without support for remote files
				if (allowNetCache == false) {
					tryDownload = false;
					
					// Status 404 is set only when the cache knows the url but remote loading was
					// not requested.
					if (status != null && cacheStore != null && cacheStore.contains(url)) {
						status.statusCode = 404;
					}
				}			
	
				if (tryDownload && cacheStore != null && cacheStore.canFetch(url, packageUrl)) {
					byte[] data = cacheStore.load(url, packageUrl, cacheMode, status);
					
					if (data != null) {
						recycle.setData(data);
						recycle.inMemory = true;	
						
						return recycle;
					}
				}
				
				return null;
			}	
			
			return recycle;			
		}
		catch (Exception err) {
			try {
				recycle.close();
			}
			catch (Exception e) {
				// ignore
			}
			
			if (arc != null) {
				try {
					arc.close();
				}
				catch (Exception e) {
					// ignore
				}					
			}
			
			// Rethrows checked exceptions unchanged without declaring them, after releasing the
			// stream and handle.
			throw rethrow(err);
		}
	}	
	
	/**
	 * Liest die Metadaten eines PK2-Eintrags
	 * @param url ressourceid
	 * @return entry or null if not found
	 */
	public static CacheEntry readMetadata(String url) {		
		EntryInputStream pk = null;
		CacheEntry result = null;
		
		if (url.indexOf(".pk2") != -1) {
			// The flag value 10 selects access type 2 with bit 8 set; bit 0x10 is not set.
			pk = openPackageBasic(url, pk, 10);
		}

		if (pk != null) {
			pk.readAll();
			pk.close();
			
			// Metadata is read after readAll and close, so it must survive closing the stream.
			result = pk.metadata;
		}
		
		return result;
	}
		
	/**
	 * @param cacheStore default local networK cache store
	 * @param settings config info
	 */
	public static void configure(CacheStore cacheStore, ConnectionFactory settings) {
		PackLoader.cacheStore = cacheStore;
		PackLoader.connectionFactory = settings;
	}

	public void close() {
		// Archive is closed only when a stream was set; an archive without a stream stays open.
		if (stream != null) {
			try {
				stream.close();
			}
			catch (Exception e) {
				// ignore
			}
			
			try {
				if (archive != null) {
					archive.close();
				}
			}
			catch (Exception e) {
				// Ignorieren
			}
			
			stream = null;
			archive = null;	
		}
	}

	@Override
	public void finalize() {
		close();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
