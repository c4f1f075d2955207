package app.io;

import app.airspace.SourceRegistry;

/**
 * Lets a {@link FileDeleter} clear the cached tiles of a map folder while it keeps the map's own
 * files: the descriptors ("*.mf"), the "@files" list and the packed archives (".pk", ".pk2" and
 * their parts), and the map and source files the program opens itself ({@link SourceRegistry}, such
 * as an online map's ".garlenix" file). Folders are always accepted, so their contents are checked
 * one by one; a folder that still holds a kept file is not removed.
 */
public class AssetFilter implements Validator {

    @Override
    public boolean validate(boolean isDirectory, String name, String path) {
        if (isDirectory) {
            return true;
        }
        String lower = name.toLowerCase();
        return !(lower.endsWith(".mf") || lower.equals("@files") || lower.contains(".pk") || SourceRegistry.isSupported(lower));
    }
}
