/*
 * Streams entry bytes through a StreamCipher, but only the first bufferLimit bytes; bytes beyond
 * that point pass through unchanged. A CipherConfig owns the cipher and keys it according to a
 * mode. A stream built without a config uses one static config that is created on first use and
 * re-keyed by each later stream, so all such streams share one cipher object. The constructor
 * resets that cipher before reading starts.
 */
package app.io.cipher;

import java.io.IOException;
import java.io.InputStream;

import app.io.EntryInputStream;
import app.license.LicenseManager;

import fendelor.apps.common.DeviceIdentity;

import codec.StreamCipher;

public class CipherInputStream extends EntryInputStream {
	/**
	 * Holds a single StreamCipher together with the mode, key and length last used to key it, so
	 * configuring again with the same values skips deriving the key.
	 */
	public static class CipherConfig {
		protected StreamCipher cipher=null;
		protected int mode=-1;
		protected byte[] key=null;
		protected int length=0;
		
		/**
		 * Creates the cipher first and then keys it. Any exception from configure is discarded, so
		 * construction never fails.
		 */
		public CipherConfig(int mode, byte[] key, int offset, int length) {
            cipher = new StreamCipher();
            try {
                configure(mode, key, offset, length);
            } catch (Exception e) {
            }
		}

        /**
         * Compares key bytes by content through sameBytes. When something has changed, it stores a
         * reference to the caller's array rather than a copy.
         */
        private boolean setKeyIfChanged(int mode, byte[] key, int length) {
            if(this.mode == mode && this.length == length && sameBytes(this.key, key)) {
                return false;
            }

            this.mode = mode;
            this.key = key;
            this.length = length;
            return true;
        }

		/**
		 * Stores the new values before the switch for every mode, and the offset parameter is
		 * never read. Modes 1 and 4 derive and set the key only when mode, key or length changed;
		 * mode 1 ignores the key it is given. For example, two streams opened with mode 4 and
		 * equal key bytes derive the key only once.
		 */
		protected StreamCipher configure(int mode, byte[] key, int offset, int length) throws Exception {
            boolean keyChanged = setKeyIfChanged(mode, key, length);
			StreamCipher ciph = cipher;

			switch (mode) {
			case 1:
                // key derived from the device identity alone
                if (keyChanged) {
                    ciph.setKey(DeviceIdentity.getInstance().deriveKey(null,0).bytes,0);
				}
				break;
			case 4:
                // key derived from the device identity and the given key
                if (keyChanged) {
                    ciph.setKey(DeviceIdentity.getInstance().deriveKey(key,length).bytes,0);
                }
                break;
			case 3:
				// Mode 3 skips the changed-key check and returns whatever cipher the license
				// manager gives back for this key.
				ciph = (StreamCipher)LicenseManager.getInstance().applyLicenseToDocument(ciph, key);
				break;
			default:
				// unsupported mode
				ciph = null;
			}

			return ciph;
		}
	}
	
    /**
     * Two nulls or the same array count as equal and a single null does not; otherwise the lengths
     * and every byte must match.
     */
    private static boolean sameBytes(byte[] a, byte[] b) {
        if (a == b)
            return true;
        if (a == null && b != null)
            return false;
        if (a != null && b == null)
            return false;
        if (a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i])
                return false;
        }
        return true;
    }


    /**
     * Created by the first stream opened without a config and reused by every later one, so those
     * streams share a single cipher.
     */
    private static CipherConfig sharedConfig;
    
    /**
     * A reused one-byte buffer that lets read() pass a single byte to the cipher's array-based
     * process method.
     */
    private byte[] singleByte=new byte[1];

    /**
     * Number of leading stream bytes that go through the cipher; a negative value means every byte
     * does.
     */
    private int bufferLimit = 512;

    private StreamCipher cipher = null;

    /**
     * Uses the given config or the shared one, re-keys it for this mode and key, and resets the
     * cipher so this stream starts from its initial state. Streams on the same config share that
     * cipher, so one stream should be fully read before another on the same config is created.
     */
    public CipherInputStream(InputStream source, int mode, byte[] key, int offset, int length, CipherConfig config) {
        this.source = source;
        if (config == null) {
            // A newly created shared config is already keyed by its own constructor, so the
            // configure call below sees no change and does not derive the key again.
            if(sharedConfig == null)
                sharedConfig = new CipherConfig(mode, key, offset, length);
            config = sharedConfig;
        }

        try {
            config.configure(mode, key, offset, length);
        } catch (Exception e) {
        }
        cipher = config.cipher;
        cipher.reset();
    }

	public CipherInputStream(int mode, byte[] key, int offset, int length, CipherConfig config) {
		this(null, mode, key, offset, length, config);
	}

    @Override
    public int read() {
        try {
            int i;

            // Returns -1 once position reaches the inherited limit, even if the source holds more
            // bytes.
            if (this.position >= this.limit)
                return -1;

            i = source.read();

            if (i == -1)
                return i;

            // only the first bufferLimit bytes are enciphered; a non-positive limit enciphers all
            if (this.bufferLimit <= 0 || this.position < this.bufferLimit) {
                // Deciphers the byte in place through the shared buffer, then masks the result
                // back to 0..255 so that a byte of 0xFF is not returned as -1.
                this.singleByte[0] = (byte)i;
                cipher.process(this.singleByte, 0, 1);
                i = this.singleByte[0] & 0xFF;
            }

            // position counts every byte returned, ciphered or not, and it is the value the
            // bufferLimit check compares against.
            ++this.position;

            return i;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public int read(byte[] dst, int offset, int length) {
        try {
            int i;
            int count1 = this.position;
            int count2 = this.limit;

            if (count1 >= count2) 
                return -1;

            // count1 first holds the bytes left before limit, and that caps the request: with
            // position 500, limit 600 and length 256, at most 100 bytes are read.
            count1 = count2 - count1;
            if (length > count1)
                length = count1;

            i = source.read(dst, offset, length);

            // A result of zero or -1 is returned at once, without touching the cipher or position.
            if (i <= 0)
                return i;

            // count1 is reused as the number of bytes just read that lie inside the ciphered
            // prefix. With bufferLimit 512, position 500 and 100 bytes read, it is 12, so only the
            // first 12 bytes are processed. A read that lies wholly inside the prefix, or a
            // negative bufferLimit, processes all the bytes read. A read starting past the prefix
            // gets a non-positive count and processes none.
            if (bufferLimit < 0 || (count1 = bufferLimit - position) >= i)
                count1 = i;
            if(count1 > 0)cipher.process(dst, offset, count1);
            this.position += i;

            return i;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }


    @Override
    public byte[] readAll() {
        byte[] buf;
        byte[] bytes = this.data;

        if(bytes == null)
            bytes = super.readAll();
        buf = bytes;
        int limit = bytes.length;
        int buflen = bufferLimit;
        // With bufferLimit 512, position 0 and 2000 bytes, byteavail is 512; with only 300 bytes
        // it is 300; a negative bufferLimit covers all the bytes.
        int byteavail = buflen < 0 ? limit : (limit=byteavail=buflen-this.position) < bytes.length ? limit : bytes.length;
        if (byteavail > 0) {
            cipher.process(buf, 0, byteavail);
        }
        // Position advances by the full buffer length, not by the number of bytes ciphered.
        this.position += buf.length;
		return buf;
	}

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type only lets callers write "throw
        // rethrow(e)" so the compiler sees the method end there.
        throw (T) thrown;
    }

}
