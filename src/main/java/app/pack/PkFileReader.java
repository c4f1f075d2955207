/*
 * Finds an entry inside a PK1 or PK2 pack by hashing its folder and file name, positions the
 * pack's stream at it and hands that stream to an EntryInputStream. openFile takes a shared reader
 * from the cache, and loadFile opens the inputs on first use, reads the optional header and the
 * folder index, then loads or reuses a per-folder table and binary-searches it. The reader keeps
 * its source, inputs, index and up to 16 folder tables between calls; closing drops the inputs and
 * index and removes its path from the reader cache.
 */
package app.pack;

import app.core.IndexedList;
import app.core.Releasable;
import app.core.Transformer;
import app.io.EntryInputStream;
import app.io.OffsetListener;
import app.io.ReaderCache;
import app.io.ResettableDataStream;
import app.logging2.Log2;
import app.pack.PackLocator.PackType;
import app.storage.FileHandle;

import app.bluetooth2.Connector;

import java.io.DataInput;
import java.io.EOFException;
import java.io.InputStream;

import lombok.SneakyThrows;

import resources.ResourceLoader;

/**
 * Reads entries from PK1/PK2 packs. A folder hash index points to per-folder tables of
 * file hash, data offset and length. PK2 packs start with a {@link PkHeader} and may be
 * split over several part files.
 */
public final class PkFileReader implements EntryInputStream.StreamLease, Releasable {


    /**
     * PK2 locators get a wide reader, which reads a header and 64-bit index entries and addresses
     * part files by block.
     */
    private static final ReaderCache<PkFileReader> instances = new ReaderCache<>(new Transformer<PackLocator, PkFileReader>() {
        @Override
        public PkFileReader transform(PackLocator param) {
            return new PkFileReader(param.getType() == PackType.PK2);
        }
    });
    private long blockSize = 0;
    private int slot = 0;
    /**
     * Each slot holds a folder hash at [0] followed by (file hash, offset, length) triples.
     */
    private int[][] buckets = new int[16][1];
    private long dataStart;
    private DataInput[] inputs;
    private long[] index = null;
    private PkHeader header;
    private PackLocator source;
    private long position = 0;
    private boolean open;
    private final boolean wide;

    protected PkFileReader(boolean wide) {
        this.wide = wide;
    }

    /**
     * Searches records of fieldLength entries, sorted by the entry at offset idx, and returns the
     * array index of the matching entry, or -(low + 1) when absent. A folder table of length 7
     * with fieldLength 3 and idx 1 holds two records; a hit on the second returns 4, so its offset
     * sits at 5 and its length at 6.
     */
    private static int binarySearch(Object keyIndex, int element, int fieldLength, int idx) {
        long mid;
        int iMid;
        long dataAtIndex;

        int low = 0;
        int high = 0;
        long[] keys2 = null;
        int[] keys1 = null;

        if (keyIndex instanceof int[]) {
            keys1 = (int[]) keyIndex;
            high = keys1.length / fieldLength - 1;
        } else
            keys2 = (long[]) keyIndex;

        if( keys2 !=null)
            high = keys2.length / fieldLength - 1;

        while (low <= high) {
            iMid = (low + high) >>> 1;
            mid = iMid * fieldLength + idx;
            if (keys1 != null)
                dataAtIndex = keys1[(int) mid];
            else
                dataAtIndex = keys2[(int) mid];

            if (dataAtIndex < element)
                low = iMid + 1;
            else if (dataAtIndex > element)
                high = iMid - 1;
            else
               return (int) (iMid * fieldLength + idx);
        }
        return -(low + 1);
    }


    public static boolean isPackType(PackLocator path) {
        return (path.getType() == PackType.PK2) || (path.getType() == PackType.PK1);
    }


    public static void clearCache() {
        instances.closeAll();
    }

    /**
     * In wide mode with a known part size this picks the part holding an absolute position: with a
     * part size of 1,000,000, position 2,500,000 lies in part 2.
     */
    private int blockIndex(long position) {
        int idx = (int) ((wide && blockSize > 0) ? (position / blockSize) : 0);
        return idx;
    }

    @SneakyThrows
    private int loadFile(PackLocator path) {
        // validate
        if (!path.sameSource(source)) {
            close();
            resetIndex();
        }

        source = path;

        // Lookups use String.hashCode of the lowercased names, so names that differ only in case
        // find the same entry.
        int folderHash = source.getFolder().toLowerCase().hashCode();
        int fileHash = source.getFileName().toLowerCase().hashCode();

        if (index == null) {
            if (!openInputs()) {
                return -1;
            }
            int headerSize = 0;
            if (wide) {
                // always read header first
                if (header == null) {
                    header = new PkHeader();
                    if (!header.readHeader(inputs[0]))
                        return -1;
                    // The header size is needed to compute where the index ends; the header's
                    // timestamp field serves as the part size for wide packs.
                    headerSize = header.serializedSize();
                    blockSize = header.timestamp;
                } else {
                    headerSize = header.serializedSize();
                    if (!(inputs[0].skipBytes(headerSize) > 1))
                        return -1;
                }
            }

            // at most 10000 folders per pack
            int numFolders = inputs[0].readInt();
            if (numFolders > 10000 || numFolders < 0)
                return -1;
            index = new long[numFolders * 2];
            for (int i = 0; i < index.length; i++)
                index[i] = (wide) ? inputs[0].readLong() : inputs[0].readInt();
            // Position now points past the count and index: three folders in a wide pack with a
            // 200-byte header give 6 × 8 + 4 + 200 = 252, and 6 × 4 + 4 = 28 in a narrow pack.
            position = (wide) ? index.length * 8 + 4 + headerSize : index.length * 4 + 4;
            dataStart = position;
        }

        // try to find buckets by folder hash from cache
        int bucketSlot = -1;
        for (int i = 0; i < buckets.length; i++) {
            if (buckets[i][0] == folderHash) {
                bucketSlot = i;
                break;
            }
        }

        int fh = binarySearch(index, folderHash, 2, 0);

        if (fh >= 0) {
            position = (wide) ? index[fh + 1] : (index[fh + 1] & 0xFFFFFFFFL);

            if ((bucketSlot == -1)) {
                // file handle (and buckets) not cached, load bucket and cache
                if (position <= 0)
                    return -1;
                try {
                    seekTo(position);
                    int fileCount = inputs[blockIndex(position)].readInt();
                    if (fileCount > 10000 || fileCount < 0)
                        return -1;
                    // Slots are replaced round robin, so the 17th distinct folder overwrites the
                    // oldest table.
                    int slotint = slot++;
                    slot = slot % 16;
                    bucketSlot = slotint;
                    buckets[bucketSlot] = new int[fileCount * 3 + 1];
                    buckets[bucketSlot][0] = folderHash;
                    for (int i = 1; i < buckets[bucketSlot].length; i++)
                        buckets[bucketSlot][i] = inputs[blockIndex(position)].readInt();
                } catch (EOFException eof) {
                    Log2.error("Possible invalid PK format! " + source);
                    return -1;
                }
            }
            // Skips the count and triples without reading: a table of length 7 stands for 28
            // bytes, the 4-byte count plus two 12-byte records, which also holds when the table
            // came from the cache.
            position += buckets[bucketSlot].length * 4;
            fh = binarySearch(buckets[bucketSlot], fileHash, 3, 1);

            if (fh >= 0) {
                // Wide entry offsets are relative to the end of the folder table, narrow ones to
                // the end of the folder index.
                long offset = (wide) ? (buckets[bucketSlot][fh + 1] & 0xFFFFFFFFL) + position
                        : (buckets[bucketSlot][fh + 1] & 0xFFFFFFFFL) + dataStart;
                int len = buckets[bucketSlot][fh + 2];
                seekTo(offset);
                return len;
            }
        }
        return -1;
    }

    /**
     * Opens the named entry through the shared reader for its pack, leasing the reader to the
     * returned stream and limiting the stream to the entry length; errors are logged and rethrown,
     * and a stream that ends up exhausted is closed before it is returned.
     */
    public static EntryInputStream openFile(PackLocator path, boolean readOnly, EntryInputStream getFile) {
        try {
            int len = 0;

            boolean isPackType = false;
            try {
                PackType packType = path.getType();
                isPackType = (packType == PackType.PK2 || packType == PackType.PK1);
                if (getFile == null)
                    getFile = new EntryInputStream();

                if (path.getPath() != null) {
                    PkFileReader pkr = instances.get(path);
                    getFile.lease = pkr;
                    getFile.acquire(readOnly);
                    len = pkr.loadFile(path);
                    getFile.metadata = pkr.header;
                    getFile.limit = len;
                    getFile.setSource((InputStream) pkr.inputs[pkr.blockIndex((pkr.position))], len);
                }
            } catch (Exception e) {
                Log2.printError("getFile '" + path + "' failed '" + e.getMessage() + "'", e);
                throw e;
            }
        } finally {
            if (getFile != null && getFile.isExhausted()) {
                getFile.close();
            }
        }

        return getFile;
    }

    // -----------------------------------------------------------------------------
    // private utility
    private boolean openInputs() {
        close();
        try {
            if (source.getPath().startsWith("res:/")) {
                InputStream in = ResourceLoader.openResource(source.getPath());
                inputs = new DataInput[1];
                if (in != null) {
                    int available = in.available();
                    // Bundled resources are read into memory only when they report between 1 and
                    // just under 1e6 bytes; otherwise inputs[0] stays null.
                    if (available > 0 && available < 1e6) {
                        byte[] data = new byte[available];
                        for (int i = 0; i < data.length; ) {
                            int read = in.read(data, i, data.length - i);
                            if (read < 0)
                                break;
                            else
                                i += read;
                        }
                        inputs[0] = new ResettableDataStream(data);
                    }
                }

            } else {
                IndexedList<String> files = source.getPartFiles();
                inputs = new DataInput[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    // Inputs follow the order of getPartFiles, so the array index equals the part
                    // number used by seekTo.
                    FileHandle connector = (FileHandle) Connector.open(files.elementAt(i), 4);
                    inputs[i] = (DataInput) connector.openInputStream();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void resetIndex() {
        if (index != null) {
            index = null;
            buckets = new int[16][1];
        }
    }

    private void seekTo(long offset) {
        // Splits an absolute offset into a part index and an offset within that part; narrow packs
        // always use part 0, and each input must implement OffsetListener to be repositioned.
        int idx = (int) ((wide) ? (offset / blockSize) : 0);
        offset = (wide) ? (offset % blockSize) : offset;
        seekInput(offset, idx);
    }

    private void seekInput(long offset, int idx) {
        ((OffsetListener) inputs[idx]).onOffset(offset);
    }

    @Override
    public void setLocked(boolean readOnly) {
        this.open = readOnly;
    }

    @Override
    public void close() {
        position = 0;
        if (inputs != null) {
            try {
                instances.remove(source.getPath());
                index = null;
                // Streams are closed and the lock cleared while holding this reader's monitor, and
                // notify wakes one thread waiting on it.
                synchronized (this) {
                    for (DataInput input: inputs)
                        if (input != null)
                            ((InputStream) input).close();
                    setLocked(false);
                    this.notify();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputs = null;
        }
    }

    @Override
    public void finalize() {
        close();
    }

    @Override
    public boolean isLocked() {
        return open;
    }

}
