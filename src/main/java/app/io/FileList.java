/*
 * Builds a list of file entries, either by walking folders through a file connector or by parsing
 * text records of the form path;size;modified;flag. Each entry is appended to an ordered list and
 * also indexed by a key: the path with any part from '#' onward replaced by FileJob.extension of
 * the full path. When two entries share a key, the index keeps the newer one. The list can then be
 * filtered, sorted, hashed, looked up by path, or compared with a second list through diff.
 * Entries whose file name starts with "--" count as excluded.
 */
package app.io;

import app.bluetooth2.Connector;
import app.core.Comparison;
import app.core.FilePath;
import app.core.MathUtil;
import app.core.ObjectList;
import app.core.OrderMode;
import app.core.TextUtils2;
import app.core.Transformer;
import app.storage.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Hashtable;

public class FileList {

    /**
     * Key index filled by add. For each normalized key it holds the entry with the greatest
     * modified time; on a tie the first one added stays.
     */
    private Hashtable<String, Entry> byName = new Hashtable<String, Entry>();
    /**
     * Every entry that passed the filter, in insertion order, duplicates included. Index-based
     * methods and size read from this list.
     */
    private ObjectList<Entry> entries = new ObjectList<Entry>();
    /**
     * Bit 1 turns on recursive mode, in which subdirectories below the roots are also added as
     * entries.
     */
    private int flags;
    private String ignoreText;
    private Transformer<Entry, Object> filter;

    /**
     * Deepest directory level whose contents are listed; -1 means no limit. With 0, only the
     * direct children of each root are added.
     */
    public int maxDepth = -1;

    /**
     * Gives an empty list with no filter and no ignore text, so add accepts every entry. The
     * derived lists built below use it.
     */
    FileList() {
    }
    
    public FileList(int maxDepth, String[] paths, String ignoreText) throws Exception {
        this(maxDepth, paths, 0, null, ignoreText);
    }

    public FileList(int maxDepth, String[] paths) throws Exception {
        this(maxDepth, paths, 0, null, null);
    }

    public FileList(int maxDepth, String[] paths, int flags) throws Exception {
        this(maxDepth, paths, flags, null, null);
    }

    /**
     * Scans each given path in order, each one as its own root. Entry paths are then relative to
     * that root, through FilePath.stripPrefix.
     */
    public FileList(int maxDepth, String[] paths, int flags, Transformer<Entry, Object> filter, String ignoreText) throws Exception {
        this.flags = flags;

        int n = paths.length;

        this.maxDepth = maxDepth;
        this.filter = filter;
        this.ignoreText = ignoreText;

        for (int i = 0; i < n; i++) {
            FilePath path = new FilePath(paths[i]);
            scan(path, path.getPath(), 0, true);
        }
    }

    /**
     * Recursive walk that adds files, and in recursive mode folders, as entries. The handle opened
     * here stays open while the children are scanned, and is closed in finally even when a child
     * throws. A missing path is skipped quietly, but a null handle throws.
     */
    private void scan(FilePath root, String path, int depth, boolean descend) throws Exception {
        FileHandle f = null;
        try {
            f = (FileHandle) Connector.open(path, 1);
            if (f == null) {
                throw new Exception("Opening folder/file: \"" + path + "\" failed!");
            }
            if (!f.exists()) {
                return;
            }
            if (f.isDirectory()) {
                if (!descend) {
                    return;
                }
                // The root folder itself (depth 0) is never added as an entry.
                if (depth > 0 && isRecursive()) {
                    addFile(false, root, f);
                }
                // Runs after the folder has been added, so a folder one level past maxDepth is
                // still listed but its contents are not.
                if (maxDepth >= 0 && depth > maxDepth) {
                    return;
                }
                // Hook for subclasses; returning false keeps the folder but skips its children.
                if (!shouldDescend(path, depth)) {
                    return;
                }
                String[] children = f.listNamesArray();
                // if a child name contains the ignore text -> the subfolders of this folder are not scanned
                // (below the root: the root folder's subfolders are scanned whatever files lie beside them)
                boolean matchIg = depth > 0 && anyMatchesIgnore(children);
                // Children are still visited when this is false. Files among them are added, and
                // subfolders are passed descend=false so they return at once.
                boolean shouldDescend = !matchIg;
                for (int i = 0; i < children.length; i++) {
                    String name = children[i];
                    String path2 = TextUtils2.withTrailingSlash(path) + name;
                    scan(root, path2, depth + 1, shouldDescend);
                }
            } else {
                addFile(false, root, f);
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Example: "docs/a#2.txt" becomes "docs/a" plus FileJob.extension("docs/a#2.txt"). A path
     * without '#' is its own key.
     */
    private String normalizeKey(String path) {
        int pnd = path.indexOf("#");
        if (pnd < 0) {
            return path;
        }
        return path.substring(0, pnd) + FileJob.extension(path);
    } 

    /**
     * Plain substring test, case-sensitive. With no ignore text set, nothing matches.
     */
    private boolean matchesIgnore(String fileName) {
        if (ignoreText != null && fileName != null && fileName.contains(ignoreText)) {
            return true;
        }
        return false;
    }

    private boolean anyMatchesIgnore(String[] filePaths) {
        if (ignoreText != null && filePaths != null) {
            for (int i = 0; i < filePaths.length; i++) {
                if (matchesIgnore(filePaths[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The entry goes into the ordered list even when a newer entry already holds its key. Only the
     * index keeps a single entry per key.
     */
    protected void add(Entry entry) {
        if (!passesFilter(entry)) {
            return;
        }
        entries.append(entry);
        String key = normalizeKey(entry.path);
        Entry existing = byName.get(key);
        if (existing == null || entry.modified > existing.modified) {
            byName.put(key, entry);
        }
    }

    /**
     * Drops an excluded "--" entry only when the list also holds its un-prefixed twin. For
     * example, "a/--b.txt" is dropped if "a/b.txt" is present; an excluded entry without a twin is
     * kept.
     */
    public FileList withoutExcludedMatches() {
        FileList result = new FileList();
        for (int i = 0; i < size(); i++) {
            Entry entry = entryAt(i);
            boolean excluded = entry.isExcluded() && lookup(entry.getDisplayName()) != null;
            if (!excluded) {
                result.add(entry);
            }
        }
        return result;
    }
    
    /**
     * Returns the first match in insertion order, or null.
     */
    public Entry findBySuffix(String suffix) {
        for (int i = 0; i < size(); i++) {
            Entry entry = entryAt(i);
            if (entry.path.endsWith(suffix)) {
                return entry;
            }
        }
        return null;
    }

    private boolean passesFilter(Entry entry) {
        if(filter == null) {
            return true;
        }
        Object obj = filter.transform(entry);
        return obj != null; // if ok filter returns object, otherwise returns null
    }

    /**
     * Entries found by scanning are always marked local (remote false).
     */
    private void addFile(boolean remote, FilePath relativePathRoot, FileHandle f) {
        Entry a = new Entry(remote, relativePathRoot, f);
        this.add(a);
    }

    protected boolean shouldDescend(String path, int depth) {
        return true;
    }

    /**
     * Only bit 1 of flags is checked; other bits are ignored here.
     */
    public boolean isRecursive() {
        return ((flags & 1) == 1);
    }

    /**
     * Returns the entries of l that are missing from r, newer than their match in r, or different
     * in size from it. Older and identical entries are left out. As a side effect, each matched
     * entry of l gets its match and changeType set. The lookup in r uses r's key index, so r's
     * newest entry for a key is the one compared.
     */
    public static FileList diff(boolean printChanges, boolean compareTimes, FileList l, FileList r) {
        FileList result = new FileList();

        int ln = l.size();

        for (int i = 0; i < ln; i++) {
            Entry le = l.entryAt(i);
            Entry re = r.findSame(le);

            if (re == null) {
                result.add(le);
                continue;
            }

            le.match = re;
            int cc = le.compareChange(re, compareTimes);
            if(printChanges) {
                System.out.println("change: " + cc + " " + le + " / " + re);
            }
            le.changeType = cc;
            if (cc == Entry.NEWER) {
                result.add(le);
            } else if (cc == Entry.SIZE_DIFFERS) {
                result.add(le);
            } else {
                continue;
            }
        }
        return result;
    }
    
    /**
     * XOR over the lower-cased paths, so the result does not depend on order. Two entries with the
     * same lower-cased path cancel each other out. With includeDate, the low 32 bits of each
     * modified time are XORed in too.
     */
    public int computeHash(boolean includeDate) {
        int code = 1;
        int n = size();
        for(int i = 0; i < n; i++) {
            Entry e = entryAt(i);
            code ^= e.path.toLowerCase().hashCode();
            if(includeDate) {
                code ^= (int)(e.modified);
            }
        }
        return code;
    }

    /**
     * Sorts the list's full backing array with the mode's comparator, reading the sorted order
     * from the second array, and copies it into a typed array. The stored order of the list is not
     * changed.
     */
    public Entry[] sortedEntries(OrderMode mode) {
        Comparison cmp = mode.getComparator();
        // Trimming first matters because the whole backing array, not just size() elements, is
        // sorted and copied.
        entries.trimToSize();
        Object[] objs = entries.backingArray();
        Object[] objs2 = new Object[objs.length];
        MathUtil.sort(objs, objs2, 0, cmp);
        int n = objs.length;
        Entry[] result = new Entry[n];
        for(int i = 0; i < n; i++) {
            result[i] = (Entry)objs2[i];
        }
        return result;
    }

    public Entry entryAt(int i) {
        return (Entry) entries.elementAt(i);
    }

    /**
     * Uses the same key normalization as add, so "x#1.txt" and "x#2.txt" can resolve to the same
     * newest entry.
     */
    public Entry lookup(String path) {
        String key = normalizeKey(path);
        Entry entry = byName.get(key);
        return entry;
    }
    
    public Entry findSame(Entry e) {
        String key = normalizeKey(e.path);
        return byName.get(key);
    }

    public int size() {
        return this.entries.size();
    }

    /**
     * Paths with no entry are skipped, so the result may be shorter than the input.
     */
    public ObjectList<Entry> lookupAll(ObjectList<String> paths) {
        ObjectList<Entry> result = new ObjectList<Entry>();
        for (String path : paths) {
            Entry entry = lookup(path);
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Each nonblank line is parsed as a record and its entry is marked remote. Lines that don't
     * split into four fields leave path null and are dropped. A field that is not a number makes
     * Long.parseLong throw NumberFormatException out of this method.
     */
    public void loadFrom(LineReader reader) {
        int skipped = 0;
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            // Skips "filelist" header lines only before any other line has been counted; a blank
            // line counts, so a header after it is parsed as a record.
            if (skipped == 0 && line.startsWith("filelist")) {
                continue;
            }
            if (line.trim().length() > 0) {
                Entry e = new Entry(true, line);
                if (e.path != null) {
                    this.add(e);
                }
            }
            skipped++;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.size(); i++) {
            Entry fi = this.entryAt(i);
            sb.append(fi + "\n");
        }
        return sb.toString();
    }

    /**
     * Decodes with the platform's default charset, both for getBytes and for the reader.
     */
    public static FileList fromString(String files) {
        byte[] bytes = files.getBytes();
        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
        InputStreamReader isr = new InputStreamReader(bin);
        LineReader lr = new LineReader(isr);
        FileList result = new FileList();
        result.loadFrom(lr);
        return result;
    }

    /**
     * Keeps entries that are neither marked excluded nor named with a leading "--".
     */
    public FileList getIncluded() {
        FileList result = new FileList();
        for (int i = 0; i < size(); i++) {
            Entry entry = entryAt(i);
            if (!entry.isExcluded()) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * One file or folder, taken either from a handle or from a text record. The change fields are
     * filled in by FileList.diff.
     */
    public static class Entry {

        /**
         * Results of compareChange, seen from this entry against the other one.
         */
        public static final int IDENTICAL = 0;
        public static final int OLDER = 1;
        public static final int NEWER = 2;
        public static final int SIZE_DIFFERS = 3;
        public String path;
        public String url;
        public long size;
        public long modified;
        public boolean directory;
        private boolean remote;
        /**
         * Entry of the other list that diff paired with this one; it is null if none was paired.
         */
        public Entry match;
        int changeType;
        private boolean excluded;

        /**
         * Fields stay at their defaults, with path null, when the line does not split into four
         * fields.
         */
        Entry(boolean remote, String line) {
            this.remote = remote;
            this.parseRecord(line);
        }

        /**
         * Unlike the scan, throws when the path does not exist; the handle is closed after the
         * entry is built.
         */
        public static Entry fromPath(FilePath relativePathRoot, String path) throws Exception {
            FileHandle f = null;
            try {
                f = (FileHandle) Connector.open(path, 1);
                if (f == null) {
                    throw new Exception("Opening folder/file: \"" + path + "\" failed!");
                }
                if (!f.exists()) {
                    throw new Exception("Opening folder/file: \"" + path + "\" failed(2)!");
                }
                Entry e = new Entry(false, relativePathRoot, f);
                return e;
            } finally {
                if (f != null) {
                    f.close();
                }
            }
        }
        
        /**
         * Makes sure the file name part carries the "--" exclusion prefix. For example,
         * "dir/a.txt" gives "--a.txt"; the parent path is dropped either way.
         */
        public static String toOption(String fullPath) {
            String t = FileJob.fileName(fullPath);
            if(t.startsWith("--")) {
                return t;
            }
            return "--" + t;
        }

        /**
         * Example: "docs/a.txt;120;1500;f" sets path "docs/a.txt", size 120, modified 1500 and
         * directory false. Only a last field of exactly "d" marks a folder.
         */
        public void parseRecord(String line) {
            String fields[] = TextUtils2.split(line, ';', 4);
            if (fields.length == 4) {
                path = fields[0];
                size = Long.parseLong(fields[1]);
                modified = Long.parseLong(fields[2]);
                directory = fields[3].equals("d");
            }
        }

        /**
         * Size is read only for files, so a folder's size stays 0.
         */
        public Entry(boolean remote, FilePath relativePathRoot, FileHandle f) {
            this.remote = remote;
            this.directory = f.isDirectory();
            if (!directory) {
                this.size = f.getLength();
            }
            this.modified = f.getLastModified();

            String dir = directory ? f.getDirectoryPath() : TextUtils2.withTrailingSlash(f.getDirectoryPath()) + f.getName();
            url = "file://" + (dir.startsWith("/") ? dir : "/" + dir);

            // With no root, path stays null, and the methods that read the path cannot be used.
            if (relativePathRoot != null) {
                path = relativePathRoot.stripPrefix(url);
            }
        }

        public Date getModifiedDate() {
            return new Date(modified);
        }
        
        /**
         * Names that already start with "--" are returned unchanged, as the whole path. Otherwise
         * "a/b.txt" gives "a/--b.txt" with the parent prefix or "--b.txt" without it.
         */
        public String toArgument(boolean includeParentPrefix) {
            String t = FileJob.fileName(this.path);
            String pp = FileJob.parentPath(this.path);
            if (t.startsWith("--")) {
                return this.path;
            }
            if (includeParentPrefix) {
                return FileJob.joinPath(pp, "--" + t);
            }
            return "--" + t;
        }
        
        public String getKey() {
            String t = FileJob.fileName(this.path);
            return t;
        }
        
        /**
         * After diff, this gives the path in the other list, which can differ in its '#' part.
         */
        public String getMatchPath() {
            if(this.match != null) { // if this matches -> returns the matching item path
                return this.match.path;
            }
            return this.path;
        }
        
        /**
         * Inverse of the "--" prefix: "a/--b.txt" gives "a/b.txt", and "--b.txt" gives "b.txt".
         * Any other path is returned as is.
         */
        public String getDisplayName() {
            String t = FileJob.fileName(this.path);
            String pp = FileJob.parentPath(this.path);
            if (t.startsWith("--")) {
                String z = t.substring(2);
                if (pp == null || pp.length() == 0) {
                    return z;
                }
                return FileJob.joinPath(pp, z);
            }
            return this.path;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Size wins over time. Times are compared in whole seconds, and only when both are
         * nonzero. For example, 1500 ms and 1999 ms both give second 1, so the result is
         * IDENTICAL.
         */
        public int compareChange(Entry other, boolean compareTimes) {
            if (other.size != this.size) {
                return SIZE_DIFFERS;
            }

            if (compareTimes) {
                if (this.modified != 0 && other.modified != 0) {
                    long a = this.modified / 1000;
                    long b = other.modified / 1000;
                    if (a < b) {
                        return OLDER;
                    } else if (a > b) {
                        return NEWER;
                    }
                }
            }

            return IDENTICAL;
        }

        /**
         * Excluded when it is marked, or when the file name starts with "--".
         */
        public boolean isExcluded() {
            if(excluded) {
                return true;
            }
            String t = FileJob.fileName(this.path);
            boolean ok = t.startsWith("--");
            return ok;
        }

        public void markExcluded() {
            this.excluded = true;
        }

        @Override
        public String toString() {
            return new StringBuffer().append(this.remote ? "R " : "L ").append(this.path).append(" size: ").append(this.size).append(" changed: ").append(modified).append(" ").append(this.getModifiedDate().toString()).toString();
        }
    }
}
