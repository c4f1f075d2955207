package app.io;

import app.storage.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file opened for reading as a {@link Seekable}. The name may be a path or a "file:" URL.
 */
public class SeekableStream implements Seekable {
    private final RandomAccessFile file;

    /**
     * Opens the file at once; a missing or unreadable file throws.
     */
    public SeekableStream(String filename) throws IOException {
        this.file = new RandomAccessFile(new File(PathUtils.normalizePath(filename)), "r");
    }

    @Override
    public void skip(long count) throws IOException {
        file.seek(file.getFilePointer() + count);
    }

    /**
     * @return the number of bytes read, fewer than asked for only at the end of the file, or -1
     *         when the end was already reached
     */
    @Override
    public int readInto(byte[] data, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = file.read(data, offset + total, length - total);
            if (read < 0) {
                return total > 0 ? total : -1;
            }
            total += read;
        }
        return total;
    }

    @Override
    public long getPosition() {
        try {
            return file.getFilePointer();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * True once no unread bytes remain (or the file can no longer be read): BinaryReader.isAtEnd
     * reports this, and ShapefileReader.readNextRecord stops reading records on it.
     */
    @Override
    public boolean isAtEnd() {
        try {
            return file.getFilePointer() >= file.length();
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Closes the file; DbfOverlayLoader closes its streams once all records are read.
     */
    public void close() throws IOException {
        file.close();
    }
}
