package app.core;

/**
 * Collects a set of file names into a group based on their suffix.
 *
 * Groups are processed in order; a file is assigned to the first group whose suffix list contains a matching suffix.
 **/
public class FileGroup {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Accumulated file names assigned to this group; populated by {@link #groupFiles}. **/
    private ObjectList<String> files = new ObjectList<>();
    /** Suffixes this group matches; null or empty matches all files. **/
    private String[] suffixes;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public FileGroup(String[] suffixes2) {
        this.suffixes = suffixes2;
    }

    /** Returns {@code true} when {@code file} ends with any of this group's suffixes. **/
    private boolean matchesSuffix(String file) {
        if (suffixes == null || suffixes.length == 0)
            return true;

        for (String suffix : suffixes) {
            if (file.endsWith(suffix))
                return true;
        }
        return false;
    }

    /**
     * Distributes {@code names} into the supplied {@code groups} array. Groups are cleared first so the method is
     * idempotent for repeated calls. If a file name does not match any group's suffixes the method throws a
     * {@link RuntimeException} rather than silently dropping the file.
     */
    public static void groupFiles(String[] names, FileGroup[] groups) {
        for (int i = 0; i < groups.length; i++) {
            // Groups are cleared first, so repeated calls do not accumulate names from earlier
            // calls.
            groups[i].files.clear();
        }

        for (String file : names) {
            boolean fileMatch = false;
            // Order matters: a group with no suffixes matches everything, so it should come last
            // or it will take every file.
            for (FileGroup group : groups) {
                if (group.matchesSuffix(file)) {
                    group.files.add(file);
                    fileMatch = true;
                    break;
                }
            }
            if (!fileMatch) {
                // This throws partway through, so the groups keep the files assigned before the
                // unmatched name.
                throw new RuntimeException("File did not match in any group '" + file + "'.");
            }
        }
    }

    public ObjectList<String> getFiles() {
        return files;
    }

    public String[] getFileArray() {
        return files.toArray(new String[files.size()]);
    }
}
