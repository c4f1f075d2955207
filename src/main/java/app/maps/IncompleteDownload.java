/*
 * Finds interrupted map downloads on disk and groups their files so they can be listed, named and
 * deleted. findIncomplete lists files under a start path and takes each .temp or .tmp file as the
 * mark of an unfinished download. It gathers the related part files and any saved link file next
 * to that mark, then merges downloads that share a normalized path. scanAsync wraps the same
 * search in a ContentLoader. Each result keeps the files to delete, an optional SavedMapLink and a
 * name set during merging.
 */
package app.maps;

import app.core.CollectionUtils;
import app.core.Converter;
import app.core.FilePath;
import app.core.ObjectList;
import app.core.AppLog;
import app.core.PairConsumer;
import app.core.TextUtils2;
import app.core.Transformer;

import app.io.FileJob;
import app.io.FileList;

import refresh.ContentLoader;
import refresh.RefreshStarter;

/**
 * IncompleteDownload
 */
public class IncompleteDownload {
    /**
     * Returns null for keys ending in .npg and a non-null marker for all others; FileList receives
     * it as its filter.
     */
    private static Transformer<FileList.Entry, Object> okFilter = new Transformer<FileList.Entry, Object>() {
        public Object transform(FileList.Entry fileInfo) {
            return fileInfo.getKey().endsWith(".npg") ? null : "OK";
        }
    };
    private SavedMapLink link;
    private ObjectList<FileList.Entry> files = new ObjectList<FileList.Entry>();
    private String name;

    private IncompleteDownload() {
    }

    public static ObjectList<IncompleteDownload> findIncomplete(String startpath, int level, ObjectList<IncompleteDownload> incompleteDownloads) throws Exception {
        if (incompleteDownloads == null) {
            incompleteDownloads = new ObjectList<>();
        }
        FileList list = new FileList(level, new String[]{startpath}, 0, okFilter, null);

        for (int i = 0; i < list.size(); i++) {
            FileList.Entry mapfile = list.entryAt(i);
            if (mapfile.path.endsWith(".temp") || mapfile.path.endsWith(".tmp")) {
                IncompleteDownload download = new IncompleteDownload();

                // The path without its last extension becomes the key for finding sibling part
                // files.
                String partKey = FileJob.stripExtension(mapfile.path);

                ObjectList<String> keys = listPartNames(partKey);

                ObjectList<FileList.Entry> batch = list.lookupAll(keys);

                // The temp file itself is added last, so the batch is never empty when its first
                // entry is read below.
                batch.add(mapfile);

                download.files.addAll(batch);

                // The first matched part, or the temp file when none matched, names the cache
                // entry whose saved link file is looked up.
                String originalUrl = MapUrl.toCacheName(batch.get(0).path);
                FileList.Entry amurlFile = list.lookup(originalUrl);
                if (amurlFile != null) {
                    download.files.add(amurlFile);
                    download.link = new SavedMapLink().load(amurlFile.getUrl());
                }
                incompleteDownloads.add(download);
            }
        }
        // merge downloads that share the same path
        ObjectList<IncompleteDownload> atlases = new IncompleteDownload().mergeDuplicates(incompleteDownloads);
        // The caller's list is cleared and refilled with the merged result, so a list passed in is
        // changed in place.
        incompleteDownloads.clear();
        incompleteDownloads.addAll(atlases);

        return incompleteDownloads;
    }

    private static String normalizePath(IncompleteDownload it) {
        // Grouping key for merging: getPath with backslashes turned into slashes, cut at a slash
        // by substringTo.
        return TextUtils2.substringTo(it.getPath().replace('\\', '/'), "/", false);
    }

    /**
     * For a base name ending in _N, such as map_4, lists the unnumbered name map plus ext, then
     * map_2 and map_3 plus ext in the parent directory; a base name without a numeric suffix
     * yields an empty list.
     */
    private static ObjectList<String> listPartNames(String pa) {
        ObjectList<String> partKeys = new ObjectList<String>();
        String ext = FileJob.extension(pa);
        String subDir = FileJob.parentPath(pa);
        String pn = FileJob.stripExtension(pa);

        String[] postfix = new String[1];

        Integer nrOfparts = parsePartIndex(pn, "_", postfix);
        if (nrOfparts != null) {
            partKeys.add(buildPartName("", postfix[0], ext, 0));
            for (int i = 2; i < nrOfparts.intValue(); i++) {
                partKeys.add(buildPartName(subDir, postfix[0], ext, i));
            }
        }
        return partKeys;
    }

    public static RefreshStarter<IncompleteDownload> scanAsync(final String startpath, final int maxLevel) {
        return new ContentLoader<IncompleteDownload>() {
            @Override
            public ObjectList<IncompleteDownload> load() throws Exception {
                return IncompleteDownload.findIncomplete(startpath, maxLevel, null);
            }
        };
    }

    private static String buildPartName(String subDir, String mapName, String ext, int part) {
        // Part 0 has no number: ("dir", "map", ".x", 2) gives dir joined with map_2.x, part 0
        // gives map.x, and an empty subDir leaves the bare file name.
        String fileName = part > 0 ? mapName + "_" + part + ext : mapName + ext;
        return subDir != null && subDir.length() > 0 ? FileJob.joinPath(subDir, fileName) : fileName;
    }

    /**
     * parseInt with a separator filter
     */
    private static Integer parsePartIndex(String complex, String separator, String prefix[]) {
        // Splits at the last separator: map_4 gives prefix map and 4. A non-numeric tail returns
        // null, though the prefix may already be set, and a name with no separator also returns
        // null.
        int c = complex.lastIndexOf(separator);
        if (c >= 0) {
            try {
                String intOnly = complex.substring(c + 1);
                if(prefix!=null) {
                    prefix[0] = complex.substring(0, c);
                }
                return Integer.valueOf(intOnly);
            } catch (Exception e) {
                //ignore
            }
        }
        return null;
    }

    private ObjectList<IncompleteDownload> mergeDuplicates(ObjectList<IncompleteDownload> downloads) {
        // Downloads with the same normalizePath key are folded into one root. The first time a
        // root is seen without a name, it is named by that key and its files are replaced by a
        // single entry for the offline map path. The atlas.amurl link is also loaded from the save
        // path when that file exists.
        ObjectList<IncompleteDownload> roots = (ObjectList<IncompleteDownload>) CollectionUtils.groupAndFold(downloads,
                new Converter<IncompleteDownload, String>() {
                    public String convert(IncompleteDownload it) {
                        return normalizePath(it);
                    }
                },
                new PairConsumer<IncompleteDownload, IncompleteDownload>() {
                    public void apply(IncompleteDownload root, IncompleteDownload child) {
                        // Once a non-null name is set, later folds into the same root skip this
                        // rebuild.
                        if (root.getName() == null) {
                            String name = normalizePath(root);
                            root.setName(name);
                            String url = root.getFiles().get(0).getUrl();
                            url = url.replace('\\','/');
                            String savePath = TextUtils2.substringTo(url,name,true);
                            String offlineMapPath = TextUtils2.substringTo(url,"/"+name,false);
                            try {
                                FilePath fInfo=new FilePath(offlineMapPath);
                                FileList.Entry entry= FileList.Entry.fromPath(fInfo, savePath);
                                root.getFiles().clear();
                                root.getFiles().add(entry);
                                String amurlFile = FileJob.joinPath(savePath, "atlas.amurl");
                                if (FileJob.isExisting(amurlFile)) {
                                    root.link = new SavedMapLink().load(amurlFile);
                                }
                            } catch (Exception e) {
                                // The failure is only logged; the root keeps whatever files and
                                // link it had when the exception was thrown.
                                AppLog.logErrorLine("Could not get info about \"" + savePath + "\"!");
                            }
                        }
                    }
                });
        return roots;
    }

    /**
     * delete all lowlevel-part files
     */
    public void deleteFiles() {
        // Deletes every collected entry, including the saved link file when one was found.
        for (Object file : files) {
            String localUrl = ((FileList.Entry) file).getUrl();
            FileJob.delete(localUrl);
        }
    }


    public SavedMapLink getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public ObjectList<FileList.Entry> getFiles() {
        return files;
    }

    public String getPath() {
        // Name preference: a non-empty link display name, then the merged name, then the first
        // file's path, else Empty.
        if (this.link != null && this.link.getDisplayName() != null && this.link.getDisplayName().length() > 0) {
            return this.link.getDisplayName();
        } else if (this.name != null) {
            return this.name;
        } else if (files.size() > 0) {
            String z = FileJob.stripExtension(files.get(0).path);
            String prot = "file:/";
            if (z.startsWith(prot)) {
                z = z.substring(prot.length());
            }
            if (z.startsWith("/")) {
                z = z.substring(1);
            }
            if (z.startsWith("/")) {
                z = z.substring(1);
            }
            return z;
        } else {
            return "Empty";
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        String url = this.link != null ? this.link.getSource().getUrl() : "";
        return "IncompleteDownload(" + this.getPath() + "," + url + ")";
    }
}
