package app.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Positions the stream by rewinding to the start and skipping to the given offset.
 */
public class ResettableDataStream extends DataInputStream implements OffsetListener {

	public ResettableDataStream(byte[] data) {
		super(new ByteArrayInputStream(data));		
	}
	
	@Override
	public void onOffset(long offset) {
		try {
			// Rewinds to the start of the byte array, then skips forward, so offset is always
			// absolute from position 0.
			reset();
			skip(offset);
		}
		catch (Throwable e) {
			// Any failure, including checked ones, propagates unwrapped to the caller.
			throw rethrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
