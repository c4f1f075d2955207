/*
 * InputStream that forwards reads, marks, resets, skips and availability to an inner stream, which
 * setDelegate can replace at any time.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper around another InputStream.
 *
 */

public class DelegatingInputStream extends InputStream {
    /**
     * Stays null until setDelegate is called, so every method except close needs setDelegate to
     * have run first.
     */
    protected InputStream delegate = null;

    @Override
    public int read() throws IOException {
        return delegate.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return delegate.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return delegate.read(b, off, len);
    }

    /**
     * Rejects null so the forwarding methods always have a target; the stream being replaced is
     * not closed here.
     */
    public void setDelegate(InputStream inputStream) {
        if (inputStream == null) {
            throw new RuntimeException("#Inputstream must not be null!");
        }
        delegate = inputStream;
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public synchronized void mark(int readlimit) {
        delegate.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        delegate.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return delegate.skip(n);
    }

    /**
     * Closing before any delegate is set is allowed and does nothing.
     */
    @Override
    public void close() throws IOException {
        if (delegate != null) {
            delegate.close();
        }
    }
}
