/*
 * Reads a tar stream block by block and hands each entry to a subclass through onEntry. A 512-byte
 * header gives the name and the octal size; onEntry must then read exactly size bytes from the
 * shared stream. After that, the reader skips the padding up to the next 512-byte boundary. The
 * loop ends on a header with no name and size 0. A failed header read after at least one entry is
 * reported as TarFinishedException.
 */
package app.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class TarReader {

    private byte[] header = new byte[512];
    private DataInputStream input;
    private String entryName;
    private long entrySize;

    private void readHeader() throws Exception {
        input.readFully(header, 0, header.length);
        this.entryName = parseName(header);
        this.entrySize = parseSize(header);
    }

    /**
     * Example: size 700 gives 700 % 512 = 188, so 324 padding bytes are skipped. A size of 0 or
     * 1024 gives 512, and nothing is skipped.
     */
    private void processEntry() throws IOException {
        this.onEntry(this.input, this.entryName, this.entrySize);
        int padding = (int)(512 - (this.entrySize % 512));
        if(padding < 512) {
            input.readFully(header, 0, padding);
        }
    }

    /**
     * Reuses the stream when it already is a DataInputStream, so the one onEntry gets is the same
     * one this loop reads headers from.
     */
    public void read(InputStream input) throws Exception {
        if(input instanceof DataInputStream) {
            this.input = (DataInputStream)input;
        } else {
            this.input = new DataInputStream(input);
        }
        String lastFileName = null;
        while (true) {
            try {
                readHeader();
            } catch(IOException x) {
                if(lastFileName != null) {
                    throw new TarFinishedException(lastFileName);
                }
                throw x;
            }
            // A zero size with an empty name ends the read. This is how the all-zero end block
            // stops the loop; empty files and directory entries are passed on.
            if(this.entrySize == 0 && this.entryName.isEmpty()) {
                break;
            }
            processEntry();
            lastFileName = entryName;
        }
    }

    /**
     * The name runs up to the first zero byte in the 100-byte name field. If there is no zero
     * byte, the header is printed as characters before the exception.
     */
    private static String parseName(byte[] header) throws Exception {
        int pos = indexOfByte(header, 0, 100, 0);
        if(pos < 0) {
            for(int i = 0; i < header.length; i++) {
                System.out.print(" " + (char)header[i]);
                if(i % 30 == 0) System.out.println("");
            }
            throw new Exception("tarHeaderExtractFilename failed! 0x0 termination byte not found!");
        }
        return new String(header, 0, pos);
    }

    private static int indexOfByte(byte[] data, int startPity, int lengthPity, int testByte) {
        for (int i = startPity; i < (startPity + lengthPity); i++) {
            if(data[i] == testByte) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads digits from offset 124 up to the first zero byte within 12 bytes, as base 8. For
     * example, "0000000144" gives 1*64 + 4*8 + 4 = 100.
     */
    private static long parseSize(byte[] header) throws Exception {
        int sizeStartPos = 124;
        int sizeLengthMax = 12;
        int pos = indexOfByte(header, sizeStartPos, sizeLengthMax, 0);
        if(pos < 0) {
            throw new Exception("tarHeaderExtractFileSize failed! 0x0 termination byte not found!");
        }
        String s = new String(header, sizeStartPos, pos - sizeStartPos);
        long pow8 = 1;
        long modFilesize = 0;
        for(int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            modFilesize += ((c - 0x30) * pow8);
            pow8 *= 8;
        }
        return modFilesize;
    }

    protected abstract void onEntry(DataInputStream s, String fileName, long fileSize);
    
    /**
     * reason holds the name of the last entry read before the stream ran out.
     */
    public static class TarFinishedException extends Exception {
        public String reason;
        public TarFinishedException(String reason) {
            super("Reading Tar finished \"" + reason + "\"!");
            this.reason = reason;
        }
    }
    

}
