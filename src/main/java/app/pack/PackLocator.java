/*
 * Splits a pack path into the pack's own path, an inner folder and a file name, and picks the pack
 * type from the extension in the path. The constructor sets every field once, and getPartFiles
 * checks the disk for numbered part files next to the pack.
 */
package app.pack;

import app.core.IndexedList;
import app.core.ObjectList;
import app.io.FileJob;

public class PackLocator {

    private String fullPath;
    private String folder;
    private String fileName;
    private Object tag;
    private PackType type;


    public PackLocator(String path) {
        type = detectType(path);
        String currentMountPoint = getExtension();
        // A path without the extension followed by '/' names the pack itself: the folder falls
        // back to the extension and the file name stays null.
        if (!path.contains(currentMountPoint + "/")) {
            fullPath = path;
            folder = currentMountPoint;
            fileName = null;
            return;
        }

        // For "maps/world.pk2/tiles/a.png" this gives the file name "a.png", the path
        // "maps/world.pk2" and the folder ".pk2/tiles", so the folder keeps the extension.
        int idx = path.lastIndexOf('/');

        if (idx != -1) {
            idx += 1;
            fileName = path.substring(idx);
            String fullPathStr = path.substring(0, idx);

            idx = fullPathStr.indexOf(currentMountPoint + "/");
            if (idx != -1) {
                fullPath = fullPathStr.substring(0, idx + currentMountPoint.length());
                folder = fullPathStr.substring(idx, fullPathStr.length() - 1); // skip the last '/'
            }
        }
    }

    private static PackType detectType(String path) {
        if (path.contains(".pk2/") || path.endsWith(".pk2"))
            return PackType.PK2;
        if (path.contains(".mbtiles/") || path.endsWith(".mbtiles"))
            return PackType.MBTILES;
        // Any path without the PK2 or MBTiles extension counts as PK1.
        return PackType.PK1;
    }

    public IndexedList<String> getPartFiles() {
        ObjectList<String> names = new ObjectList<>();
        names.add(fullPath);
        String parentPath = FileJob.parentPath(fullPath);
        String baseName = FileJob.baseName(fullPath);
        int len = 1;
        // The first name is the pack itself, then base_2 up to base_16 with the extension are
        // tried; probing stops at the first missing file, so at most 16 names come back.
        while (len < 16) {
            String name = FileJob.joinPath(parentPath, baseName + "_" + (++len) + getExtension());
            if (FileJob.existsSimple(name))
                names.add(name);
            else
                break;
        }
        return names;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolder() {
        return folder;
    }

    public String getExtension() {
        return type == PackType.PK2 ? ".pk2" : type == PackType.MBTILES ? ".mbtiles" : ".pk";
    }

    public String getPath() {
        return fullPath;
    }

    public Object getTag() {
        return tag;
    }

    public PackType getType() {
        return type;
    }

    public boolean sameSource(PackLocator otherSource) {
        if (otherSource == null)
            return false;
        if (otherSource.getPath() != null)
            return otherSource.getPath().equals(getPath());
        return (otherSource.getPath() == getPath());
    }

    public PackLocator withTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String toString() {
        return getPath() + " folder:" + getFolder() + " file:" + getFileName();
    }

    public enum PackType {PK1, PK2, MBTILES}

}
