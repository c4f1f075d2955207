/*
 * Adapts a RandomAccessFile to both the InputStream and DataInput interfaces and lets an
 * OffsetListener caller reposition it. The FilterInputStream parent gets no underlying stream.
 * Every read, skip, mark and reset here goes straight to the file, so they all share one file
 * pointer.
 */
package app.storage;

import java.io.DataInput;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.io.OffsetListener;

class FileDataInput
extends FilterInputStream
implements DataInput, OffsetListener {
    private RandomAccessFile file;
    private long markPosition;

    public FileDataInput(RandomAccessFile file) {
        // Each InputStream method that FilterInputStream forwards is overridden below, so the null
        // parent stream is not touched.
        super(null);
        this.file = file;
    }

    @Override
    public void readFully(byte[] b) throws IOException {
        this.file.readFully(b);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.file.read(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len)
    throws IOException {
        this.file.readFully(b, off, len);
    }

    @Override
    public int read(byte[] b, int off, int len)
    throws IOException {
        return this.file.read(b, off, len);
    }

    @Override
    public void onOffset(long offset) {
        try {
            this.file.seek(offset);
        }
        catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public int available() throws IOException {
        // Bytes left between the file pointer and the current file length, narrowed to int.
        return (int)(this.file.length() - this.file.getFilePointer());
    }

    @Override
    public void close() throws IOException {
        this.file.close();
    }

    @Override
    public void mark(int readLimit) {
        try {
            this.markPosition = this.file.getFilePointer();
        }
        catch (IOException ex) {
            this.markPosition = 0L;
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read() throws IOException {
        return this.file.read();
    }

    @Override
    public boolean readBoolean() throws IOException {
        return this.file.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return this.file.readByte();
    }

    @Override
    public char readChar() throws IOException {
        return this.file.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        return this.file.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        return this.file.readFloat();
    }

    @Override
    public int readInt() throws IOException {
        return this.file.readInt();
    }

    @Override
    public String readLine() throws IOException {
        return this.file.readLine();
    }

    @Override
    public long readLong() throws IOException {
        return this.file.readLong();
    }

    @Override
    public short readShort() throws IOException {
        return this.file.readShort();
    }

    @Override
    public final String readUTF() throws IOException {
        return this.file.readUTF();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return this.file.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return this.file.readUnsignedShort();
    }

    @Override
    public void reset() throws IOException {
        // Returns to the last mark, or to the start of the file if mark was never called.
        this.file.seek(this.markPosition);
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips at most to end of file, so the count returned may be smaller than n.
        return this.file.skipBytes((int)n);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return this.file.skipBytes(n);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed.
        // Because the cast is unchecked and erased, the original IOException still propagates. The
        // return type lets callers write throw so the compiler sees the branch end.
        throw (T) thrown;
    }
}
