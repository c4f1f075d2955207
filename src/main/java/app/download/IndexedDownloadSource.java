/*
 * Builds download items from an index file loaded through MapResourceCache and parsed as a
 * ConfigTable. Entries are read as item0, item1 and so on until one has an empty name. Each entry
 * becomes an HttpDownloadItem whose URL sits under the server's locationdb path and whose local
 * path sits under the app directory. Entries whose path has a ".." segment are left out, and a
 * failed load or an empty index yields null.
 */
package app.download;

import app.core.ConfigTable;
import app.core.ObjectList;
import app.io.FileJob;
import app.io.MapResourceCache;
import app.io.ServerUrls;
import fendelor.apps.common.AppContext;

import java.io.ByteArrayInputStream;

public class IndexedDownloadSource implements DownloadSource {
    private String sourceName;

    public IndexedDownloadSource(String sourceName) {
        this.sourceName = sourceName;
    }

    public DownloadItem[] getItems() {
        // load index

        String userDir;
        ConfigTable table;
        try {
            userDir = AppContext.getApplication().getDirectory("app");

            String path = FileJob.joinPath(
                    FileJob.joinPath(MapResourceCache.getInstance().getUserAgent(),"locationdb"), "index2.mf");
            // Loaded without a version check; any exception here, including a parse error, makes
            // getItems return null.
            byte[] bytes = MapResourceCache.getInstance().loadNoVersionCheck(path);
            table = new ConfigTable();
            table.load(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            // index could not be loaded
            e.printStackTrace();
            return null;
        }
        String netUrl = ServerUrls.getNetUrl() + "/locationdb";

        // prepare list
        ObjectList itemList = new ObjectList();

        // load all entries
        if (table.size() > 0) {
            boolean run = true;
            // Numbering must be contiguous: the first entry with an empty name ends the scan, so
            // entries after a gap are never read.
            for (int i = 0; run; i++) {
                String index = "item" + i;
                String name = table.getString(index + ".name");
                String desc = table.getString(index + ".desc");
                String url = table.getString(index + ".url");
                String path = table.getString(index + ".path");
                long length = table.getLong(index + ".length");

                // Checked on the relative index path, before it is joined to userDir.
                boolean pathInsideUserDir = staysInsideBase(path);
                url = FileJob.joinPath(netUrl, url);
                path = FileJob.joinPath(userDir, path);

                if (name.length() > 0) {
                    // A rejected entry is dropped but does not stop the scan.
                    if (pathInsideUserDir) {
                        itemList.append(new HttpDownloadItem(name, desc, url, path, length));
                    }
                } else {
                    run = false;
                }
            }

            // copy back to array
            DownloadItem[] items = new DownloadItem[itemList.size()];
            itemList.copyInto(items);
            return items;
        } else {
            return null;
        }
    }

    public String getName() {
        return sourceName;
    }

    /**
     * Splits on '/' and '\' and rejects any segment that is exactly "..": "maps/../x" fails on the
     * segment from 5 to 7, "a/.." fails at the end of the string, and "..a" passes.
     */
    private static boolean staysInsideBase(String relative) {
        if (relative == null) {
            return true;
        }
        int start = 0;
        int len = relative.length();
        for (int i = 0; i <= len; i++) {
            if (i == len || relative.charAt(i) == '/' || relative.charAt(i) == '\\') {
                if (i - start == 2 && relative.charAt(start) == '.' && relative.charAt(start + 1) == '.') {
                    return false;
                }
                start = i + 1;
            }
        }
        return true;
    }
}
