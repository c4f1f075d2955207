/*
 * Reads from an underlying stream while capping consumption at limit bytes and counting consumed
 * bytes in position, so available() reports the remaining budget. A source comes from
 * openArchiveEntry (a file handle), setData (a byte array), or acquire, which locks a shared
 * StreamLease whose source is set elsewhere. close checks which case applies: a stream with its
 * own data or archive closes source and archive, while a borrowed one unlocks the lease and wakes
 * one thread waiting in acquire. readInt and readUTF go through dataInput, which setSource always
 * builds alongside source.
 */
package app.io;

import app.storage.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

/**
 * This class handles the access to different types of content:
 * an archive file entry, an in-memory byte array or a shared,
 * lockable stream. Reading is limited to a given size.
 */
public class EntryInputStream extends InputStream {
	public CacheEntry metadata;
	/**
	 * Until setSource runs there is effectively no cap; isExhausted treats a limit of -1 as an
	 * invalid size.
	 */
	public int limit = Integer.MAX_VALUE;
	public boolean inMemory;
	
	protected byte[] data;		
	protected InputStream source;	
	protected DataInput dataInput;
	protected FileHandle archive;
	/**
	 * Advanced by read, skip, readInt and readUTF; available() is limit minus this value.
	 */
	protected int position;
	/**
	 * Guards close against running twice and makes acquire skip locking when the stream is already
	 * open.
	 */
	protected boolean open;
	/**
	 * In the shared-lease branch of close, decides whether lease.close() is called.
	 */
	protected boolean ownsLease;
	
	public StreamLease lease;
	
	OutputStream sink = null;
	
	public EntryInputStream() {
		
	}
	
	@Override
	public int read() throws IOException {
		// Ends the stream at the cap without consulting source, even if source still has bytes.
		if (position >= limit) 
			return -1;
		
		int result = source.read();
		
		if (result != -1) 
			position++;
		
		return result;
	}
	
	@Override
	public int read(byte[] into, int offset, int expected) {
		if (position >= limit)
			return -1;
		
		// Clamps the request to the remaining budget: limit 100, position 90, expected 32 gives
		// targetlen 10.
		int available = limit - position;
		int targetlen = available;
		
		if (expected < available)
			targetlen = expected;
		
		try {
			int read = source.read(into, offset, targetlen);
			
			// Only a positive count advances position; a -1 from source is passed back unchanged.
			if (read > 0) {								
				position += read;
			}
			
			return read;
		}
		catch (Exception err) {
			// The method declares no checked exceptions, so IOException from source escapes
			// unchecked through rethrow.
			throw rethrow(err);
		}		
	}

	@Override
	public int read(byte[] into) {
		return read(into, 0, into.length);		
	}
	
	/**
	 * Gives you a stream only readable limit bytes from this stream
	 * @param limit
	 * @return limited source
	 */
	public static InputStream wrap(InputStream in, int limit) {
		// A limit of zero or less returns the given stream itself, unwrapped.
		if (limit <= 0) 
			return in;
		
		EntryInputStream result = new EntryInputStream();
		result.setSource(in, limit);

		return result;
	}
	
	@Override
	public final int available() {
		return limit - position;
	}
	
	public void setSource(InputStream in, int available) {
		source = in;
		
		// A source that is already a DataInput is reused; otherwise it is wrapped so readInt and
		// readUTF work on it.
		if(in instanceof DataInput) 
			dataInput = (DataInput) in;
		else 
			dataInput = new DataInputStream(in);
		
		limit = available;
	}
	
	/**
	 * Releases resources, release stream only after data is read, for seekable files
	 * releasing means just unlocking stream again
	 */
	@Override
	public final void close() {
		if(open == false) 
			return;
		
		open = false;
		// Eigene Quelle: Stream und Archiv schliessen
		if(data != null || archive != null) {					
			try {
				if(source != null) {
					source.close();
				}
			}
			catch (Exception err) {
				
			}
			
			try {
				if(archive != null) archive.close();
			}
			catch (Exception err) {
				// 
			}
		}
		// Geteilte Quelle: Sperre freigeben
		else {
			synchronized (lease) {
				// Wenn wir lockten
				if(ownsLease) {
					lease.close();
				}
	
				// Waiters in acquire are woken only while the lease is still locked.
				if(lease.isLocked()) {
					lease.setLocked(false);
					// Wakes one thread blocked in acquire's wait loop, which then sees the lease
					// unlocked.
					lease.notify();					
				}
			}				
		}
	}

	
	/**
	 * @return <code>true</code> if this stream has no source or no valid size
	 */
	public boolean isExhausted() {
		return source == null || limit == -1;
	}
	
	public final void openArchiveEntry(FileHandle archive) {
		// When the archive does not exist nothing changes, and the stream stays closed.
		if (archive.exists()) {
			open = true;
			ownsLease = true;
			this.archive = archive;
			data = null;
			// The archive length is narrowed to int to become the limit.
			setSource(archive.openInputStream(), (int) archive.getLength());
		}
	}

	public final void acquire(boolean newOwner) {		
		try {
			if (!open) {	
				synchronized (lease) {
					// Waits at most five times for 4000 ms each; the loop ends as soon as the
					// lease is unlocked, and reaching zero raises a timeout.
					int tryCount = 5;
		
					for (;lease.isLocked() && tryCount > 0; tryCount--) {
						lease.wait(4000);
					}
					
					if (tryCount == 0) 
						throw new IOException("#Stream timeout!");		            	
			
					// Setting the flag inside the monitor keeps the check and the lock atomic
					// against close.
					lease.setLocked(true);
				}
				
				open = true;
				// Clearing data sends a later close down the shared-lease branch.
				data = null;
				ownsLease = newOwner;
			}
		}
		catch (Throwable err) {
			throw rethrow(err);
		}
	}

	/**
	 * Use bytes as source, defines that this stream is always open
	 * and the given data is already keep alive by class
	 * @param data
	 */
	public final void setData(byte[] data) {
		open = true;
		ownsLease = true;
		this.archive = null;
		this.data = data;
		setSource(new DataInputStream(new ByteArrayInputStream(data)), data.length);
	}
	
	@Override
	public final void mark(int readlimit) {
		source.mark(readlimit);
	}

	@Override
	public final boolean markSupported() {
		return false;
	}

	public byte[] readAll() {
		// A byte-array source returns its whole backing array, regardless of position.
		if (data != null) 
			return data;
		
		// Sized from the remaining budget; if the source ends early, the loop stops and the tail
		// stays zero.
		byte[] result = new byte[available()];
		
		for (int len = 0; len < result.length;) {
			int read = read(result, len, result.length - len);
			
			if (read >= 0)
				len += read;
			else 
				break;
		}
		
		return result;
	}	
	
	public final String readUTF() throws IOException {
		// Reads a two-byte length prefix followed by modified UTF-8 bytes; position counts the
		// prefix too.
		int utflen = dataInput.readUnsignedShort();
        position += utflen + 2;
		
        byte str[] = new byte[utflen];
        char chars[] = new char[utflen];
        int c;
        int count = 0;
        int ca = 0;

        dataInput.readFully(str, 0, utflen);
        
		// Fast path that copies leading bytes below 128 directly, stopping at the first multi-byte
		// lead.
		while(count < utflen) {
		    c = str[count] & 0xff;
		    
			if (c > 127) 
				break;
			
			count++;		    
			chars[ca++] = (char)c;
		}
		
		while(count < utflen) {
		    c = str[count] & 0xff;
		    
			// The high nibble selects the encoding: 0 to 7 is one byte, 12 or 13 is two, 14 is
			// three, anything else is rejected. For example C3 A4 gives (0x03<<6)|0x24 = 0xE4.
			switch (c >> 4) {
		        case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
		            count++;
		            chars[ca++] = (char)c;
		            break;
		        case 12: case 13:
		            count += 2;
		            if (count > utflen)
		                throw new UTFDataFormatException(
		                    "malformed input: partial character at end");
		            int char2 = str[count-1];
		            if ((char2 & 0xC0) != 0x80)
		                throw new UTFDataFormatException(
		                    "malformed input around byte " + count);
		            chars[ca++] = (char)(((c & 0x1F) << 6) |
		                                    ((char2 & 0x3F) << 0));
		            break;
		        case 14:
		            count += 3;
		            if (count > utflen)
		                throw new UTFDataFormatException(
		                    "malformed input: partial character at end");
		            char2 = str[count-2];
		            int char3 = str[count-1];
		            if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
		                throw new UTFDataFormatException(
		                    "malformed input around byte " + (count-1));
		            chars[ca++] = (char)(((c     & 0x0F) << 12) |
		                                    ((char2 & 0x3F) << 6)  |
		                                    ((char3 & 0x3F) << 0));
		            break;
		        default:
		            throw new UTFDataFormatException(
		                "malformed input around byte " + count);
				}
		}
		
		return new String(chars, 0, ca);
	}

	/**
	 * @return the size limit of this stream
	 */
	public final int getLimit() {
		return limit;
	}
	
	/** 
	 * Read one int from head of stream
	 */	
	public final int readInt() throws IOException {
		// Reads through dataInput, so the limit is not checked here; only the counter moves.
		position += 4;
		return dataInput.readInt();
	}

	@Override
	public final void reset() throws IOException {
		// Rewinds the byte counter together with the source.
		this.position = 0;
		source.reset();
	}

	@Override
	public final long skip(long count) throws IOException {
		// Position advances by what the source actually skipped, not by count.
		long skipped = source.skip(count);
		
		position += skipped;
		return skipped;
	}

	@Override
	public String toString() {
		return "# net = " + inMemory + " #size = " + limit + " Sem = " + lease;		
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so a checked Throwable leaves without a throws
		// clause.
		throw (T) thrown;
	}

	/**
	 * A lock flag shared by streams reading one source; its monitor carries the wait and notify
	 * between acquire and close.
	 */
	public interface StreamLease {
		void setLocked(boolean locked);
		void close();
		boolean isLocked();
	}
}
