/*
 * Finds the app's storage directories on the device. scanMaps turns each existing file system root
 * into a FilePath, noting the app and intern subdirectories it contains, and sorts them by size.
 * listMaps caches that scan on the shared instance. selectAppMap uses the scan to choose and store
 * the app directory. getPath, getUserPath and getInternPath build subdirectories from it. Choices
 * persist as "app", "intern" and per-name properties in the AppRoot store. A StorageDirs must be
 * constructed before the static methods that use instance are called.
 */
package app.core2;

import app.bluetooth2.Connector;
import app.core.MessageException;
import app.core.TextUtils2;
import app.io.EntryType;
import app.io.FileJob;
import app.io.Resource;
import settings.AppSettings;
import app.storage.FileHandle;
import app.storage.RootProvider;
import app.storage.RootRegistry;
import lombok.SneakyThrows;
import shared.onyx.lang.StringTable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;


public class StorageDirs {

	/**
	 * listMaps dereferences this without a null check, so after reset it fails until another
	 * StorageDirs is built.
	 */
	protected static StorageDirs instance;

        /**
         * Property store that holds the chosen "app" and "intern" directories.
         */
        protected AppRoot settings;
	/**
	 * Name of the app directory that is looked for, and created, on each root.
	 */
	protected String mapDirName;
        protected String internDir;

        /**
         * Null until listMaps first scans; that scan is reused on later calls.
         */
        protected FilePath[] maps;
        /**
         * Number of roots not marked readOnly, counted at the end of each scanMaps; listMaps uses
         * it to size its filtered array.
         */
        private int writableCount;
	
        /**
         * Message from the last failed scan or app selection; selectAppMap clears it when it
         * starts a search.
         */
        protected String error;
	
        /**
         * Root of type TYPE_INTERN found by the last scan; getInternPath reads it.
         */
        protected FilePath internMap;


        public StorageDirs(String mapDirName, String internDataDir, AppRoot settings) {
            this.settings = settings;
            this.mapDirName = mapDirName;
            this.internDir = internDataDir;
            // Each new StorageDirs replaces the shared instance, so listMaps always works on the
            // most recently built one.
            instance = this;
        }

        /**
         * The app's own layout: maps in a "navbr" directory, the older intern data in "garlenix"
         * (where MapStorageManager.relocateMaps moves it), settings in the shared AppRoot.
         */
        public StorageDirs() {
            this("navbr", "garlenix", AppRoot.getInstance());
        }

        /**
         * checkAndOpen without append mode.
         */
        public static boolean verifyFile(String url, boolean create) throws IOException {
            return checkAndOpen(url, create, false);
        }

        /**
         * Returns true when the URL is an existing directory, or when create is set and
         * makeDirectory succeeds. Every failure is caught below, including the MessageException
         * for an existing plain file: with create it is rethrown as an IOException carrying the
         * URL, and without create the method returns false.
         */
        public static boolean checkAndOpen(String url, boolean create, boolean appendMode) throws IOException {
            boolean startExists = false;
            FileHandle jsrContainer = null;
            try {
                jsrContainer = (FileHandle) Connector.open(url);

                boolean exists = false;
                if (jsrContainer.exists()) {
                    if (!jsrContainer .isDirectory()) {
                        throw new MessageException(StringTable.err0108CreateDirectoryFile, url);
                    }
                    exists = true;
                } else if (create) {
                    exists = jsrContainer .makeDirectory();
                }

                // Append mode is set on the handle just before it is closed.
                if (appendMode) {
                    jsrContainer.setAppendMode(true);
                }
                jsrContainer .close();
                startExists = exists;
            } catch (Exception e) {
                if (jsrContainer != null) {
                    try {
                        jsrContainer.close();
                    } catch (Exception xx) {}
                }
                if (create) {
                    throw new IOException(e.getMessage() + " " + url);
                }
            }
            return startExists;
        }

        /**
         * Names of one character or less, such as "/", are rejected without opening. The entry
         * only has to exist, whether file or directory, and any error gives false.
         */
        public static boolean isValidMapDir(String fileName) {
            boolean isValid = false;
            if (fileName != null && fileName.length() > 1) {
                try {
                    // mode 1: read-only
                    FileHandle mf = (FileHandle) Connector.open(fileName, 1);
                    boolean exists = mf.exists();
                    mf.close();
                    isValid = exists;
                } catch (Exception e) {
                }
            }
            return isValid;
        }

        /**
         * Returns true only for an existing entry that also reports itself writable.
         */
        public static boolean isWritableEntry(String fileName) {
            boolean isValid = false;
            // Same length test as isValidMapDir; open errors give false.
            if (fileName != null && fileName.length() > 1) {
                try {
                    FileHandle mf = (FileHandle) Connector.open(fileName, 1);
                    boolean writable = false;
                    boolean dir = mf.exists();
                    if (dir) {
                        writable = mf.isWritable();
                    }
                    mf.close();
                    isValid = writable;
                } catch (Exception e) {
                }
            }
            return isValid;
        }

        /**
         * Scans the roots once and caches the result on the instance. If the scan fails it throws
         * the stored error text. With all false it returns only the roots not marked read-only.
         */
        @SneakyThrows
        public static FilePath[] listMaps(boolean all) {
            StorageDirs mapLoader = StorageDirs.instance;
            if (mapLoader.maps == null) {
                mapLoader.maps = mapLoader.scanMaps(RootRegistry.getDefaultProvider());
            }
            // A failed scan leaves maps null and sets error; @SneakyThrows lets this checked
            // exception out without a throws clause.
            if (mapLoader.maps == null) {
                throw new Exception(StorageDirs.instance.getError());
            }
            if (all) {
                return mapLoader.maps;
            } else {
                // writableCount is the number of writable roots counted by scanMaps. The j < cnt
                // guard keeps the copy inside the array if maps was replaced after that count was
                // taken.
                int cnt = mapLoader.writableCount;
                FilePath[] filtered = new FilePath[cnt];
                int j = 0;
                for (int i = 0; i < mapLoader.maps.length; i++) {
                    // If fewer roots are writable than cnt, the trailing slots of filtered stay
                    // null.
                    if (!mapLoader.maps[i].readOnly && j < cnt) {
                        filtered[j++] = mapLoader.maps[i];
                    }
                }
                return filtered;
            }
        }

        public static StorageDirs getInstance() {
            return instance;
        }

        /**
         * Forces the next constructor call to supply a fresh instance; until then, listMaps and
         * getInstance see null.
         */
        public static void reset() {
            instance = null;
        }

        private String findSubMap(String rootPath, int levelsDown) {
            FileHandle mf = null;
            try {
                mf = (FileHandle) Connector.open(rootPath, 1);
                Enumeration subDirs = mf.listElementsFiltered("*", true);

                String foundDir = null;

                while (subDirs.hasMoreElements()) {
                    String dir = TextUtils2.withTrailingSlash(((String) subDirs.nextElement()).trim());
                    foundDir = rootPath + dir + this.mapDirName + "/";
                    try {
                        if (!verifyFile(foundDir, true)) {
                            throw new IOException(foundDir);
                        }
                        break;
                    } catch (Exception e) {
                        if (levelsDown > 0) {
                            foundDir = findSubMap(rootPath + dir, levelsDown - 1);

                            if (foundDir != null) {
                                break;
                            }
                        }
                    }
                    // A failed candidate is cleared, so finishing the loop without a success
                    // returns null.
                    foundDir = null;
                }
                mf.close();
                return foundDir;
            } catch (Exception e) {
                if (mf != null) {
                    try {
                        mf.close();
                    } catch (Exception xx) {}
                }
                return null;
            }
        }

        /**
         * The folder from AppSettings takes precedence over the stored "app" property; the result
         * may be null.
         */
        public String getAppName() {
            String str = AppSettings.instance.getAppSpecificFolder();
            if (str == null) {
                str = settings.getProperty("app");
            }
            return str;
        }

        /**
         * Collects one FilePath per existing root directory and resets writableCount. A root of
         * type TYPE_INTERN becomes internMap, and read-only external roots are marked readOnly.
         * Any exception aborts the whole scan: error is set and null is returned.
         */
        public FilePath[] scanMaps(RootProvider srcTree) {
            Enumeration roots = srcTree.getRoots();
            FilePath mapDir;
            FilePath[] ret;
            Vector rootDirs = new Vector();
            writableCount = 0;
            while (roots.hasMoreElements()) {
                Resource root = (Resource) roots.nextElement();
                String path = root.toString();
                FileHandle mf = null;
                try {
                    String rootPath = (path.startsWith("/") ?
                            "file://" + path :
                            "file:///" + path);
                    mf = (FileHandle) Connector.open(rootPath, 1);
                    if (mf.exists() && mf.isDirectory()) {
                        mapDir = new FilePath(mf.getUrl(), mf.getSizeOnDisk());
                        if (root.getType() == EntryType.TYPE_INTERN) {
                            internMap = mapDir;
                        }
                        if (root.getType() == EntryType.TYPE_EXTERN_READONLY) {
                            mapDir.readOnly = true;
                        }
                        // Duplicates are found through FilePath equality; a duplicate replaces the
                        // earlier entry, moved to the end, only when the new one has realPath set.
                        int idx = rootDirs.indexOf(mapDir);
                        if (idx == -1) {
                            rootDirs.addElement(mapDir);
                        } else if (mapDir.realPath ) {
                            rootDirs.removeElementAt(idx);
                            rootDirs.addElement(mapDir);
                        }

                        Enumeration dirs = mf.listElementsFiltered("*", true);
                        while (dirs.hasMoreElements()) {
                            // Names are lowercased before matching, and the stored paths use the
                            // lowercased name. The app directory may appear with or without a
                            // trailing slash, while internDir must end the name exactly; a later
                            // match overwrites an earlier one.
                            String str = ((String) dirs.nextElement()).toLowerCase();

                            if (str.endsWith(mapDirName) ||
                                    str.endsWith(mapDirName + "/")) {
                                mapDir.appPath = TextUtils2.withTrailingSlash(
                                        TextUtils2.withTrailingSlash(mf.getUrl()) + str);
                            }
                            if (str.endsWith(internDir)) {
                                mapDir.internPath = TextUtils2.withTrailingSlash(
                                        TextUtils2.withTrailingSlash(mf.getUrl()) + str);
                            }
                        }
                    }
                    mf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mf != null) {
                        try {
                        mf.close();
                        } catch (Exception xx) {}
                    }
                    // A failure on any one root discards the entries already collected from the
                    // others.
                    error = StringTable.err0107FilesystemRootAlt + " (" + e.getMessage() + ")";
                    return null;
                }
            }
            int rootCount = rootDirs.size();
            if (rootCount > 0) {
                ret = new FilePath[rootCount];
                // writableCount is counted before sorting; sorting only reorders entries, so the
                // count stays right.
                for (int j = 0; j < rootCount; j++) {
                    ret[j] = (FilePath) rootDirs.elementAt(j);
                    if (!ret[j].readOnly) {
                        ++writableCount;
                    }
                }
                // bubble sort, largest first
                for (int j = 1; j < rootCount; j++) {
                    // rootCount - 1 passes over the whole array; lengths 10, 30, 20 end as 30, 20,
                    // 10.
                    for (int k = 0; k < rootCount - 1; k++) {
                        if (ret[k].length < ret[k + 1].length) {
                            FilePath tmp = ret[k];
                            ret[k] = ret[k + 1];
                            ret[k + 1] = tmp;
                        }
                    }
                }
            } else {
                ret = new FilePath[0];
            }
            return ret;
        }

        /**
         * Uses the stored intern setting if present. Otherwise it scans the roots and saves
         * internMap's path for next time. Returns the intern subdirectory URL if it exists, or
         * creates it when create is set; otherwise returns null.
         */
        public String getInternPath(boolean create) {
                String parm = settings.getProperty("intern");
                if (parm == null) {
                    // Called only for its scanning side effect. It scans through the shared
                    // instance, so internMap here is set only when this object is that instance,
                    // and only by the first scan, since later calls reuse maps.
                    listMaps(true);
                    if (internMap != null) {
                        parm = internMap.path;
                        settings.setProperty("intern", parm);
                    }
                }
                String url = null;
                if (parm != null) {
                    // The stored value is used as a base, so a saved "intern" property skips
                    // scanning entirely.
                    url = FileJob.joinPath(parm, TextUtils2.withTrailingSlash(internDir));
                    if (FileJob.existsSimple(url)) {
                        return url;
                    }
                    if (create) {
                        FileJob.createDirectories(url);
                        return url;
                    }
                }
                return null;
        }

        public String getError() {
            return error;
        }

        protected String resolveDir(String prefKey, String primary, String secondaryPrimary, String child, boolean checkPrefs, boolean append) throws IOException {
            if (checkPrefs) {
                String pref = settings.getProperty(prefKey);
                if (pref != null && pref.length() > 0) {
                    return pref;
                }
            }
            String dir = primary + child + "/";
            if (secondaryPrimary != null
                    && !checkAndOpen(dir, false, false)) {
                String dirl = secondaryPrimary + child + "/";
                if (checkAndOpen(dirl, false, false)) {
                    dir = dirl;
                }
            }
            if (checkPrefs) {
                settings.setProperty(prefKey, dir);
            }
            checkAndOpen(dir, true, append);
            return dir;
        }

        /**
         * appPath is passed as checkPrefs and no secondary base is given.
         */
        protected String resolveDirDefault(String prefKey, String primary, String child, boolean appPath) throws IOException {
            return resolveDir(prefKey, primary, null, child, appPath, false);
        }

        /**
         * The named subdirectory of the app directory, created when missing; null or "app" names
         * the app directory itself.
         */
        @SneakyThrows
        public String getPath(String name) {
            String appDir = getAppName();
            if (name == null || name.equals("app")) {
                return appDir;
            }
            // Preferences are neither read nor saved here, so the path is rebuilt, and created if
            // missing, on every call.
            return resolveDirDefault(name, TextUtils2.withTrailingSlash(appDir), name, false);
        }

        /**
         * Like getPath, but for user data that may still lie in the intern directory: when the
         * app directory has no such subdirectory and the intern one has, the intern one is used.
         */
        @SneakyThrows
        public String getUserPath(String name) {
            String appDir = getAppName();
            if (name == null) {
                return appDir;
            }
            // When there is no intern directory, this is null and only the app directory is
            // considered.
            String internPath = getInternPath(false);
            return resolveDir(name, TextUtils2.withTrailingSlash(appDir), internPath, name, false, false);
        }

        /**
         * Tries each source in order and stops at the first that gives an answer: an explicit
         * file, then a stored "app" directory larger than 512000000, then a large or only writable
         * root with an app directory, then a new mapDirName directory on the first usable root.
         * firstRun holds whether the stored "app" directory exists. Any exception sets error and
         * gives false.
         */
        public boolean selectAppMap(boolean showPanel, FilePath file) {
            try {
                if (file != null) {
                    FileJob.createDirectories(file.getNavbarPath());
                    setAppPath(file.getNavbarPath());
                    return true;
                }
                String sub = null;
                error = null;
                FilePath myapp = null;
                boolean firstRun = false;

                String lastUserApp = settings.getProperty("app");
                if (lastUserApp != null && lastUserApp.length() > 1) {
                    FileHandle mf = null;
                    try {
                        mf = (FileHandle) Connector.open(lastUserApp);
                        if (mf.exists() && mf.isDirectory()) {
                            firstRun = true;
                        }
                        // The FilePath is built even when the entry is not a directory; a failed
                        // open sets mf to null, so there is nothing to close.
                        myapp = new FilePath(lastUserApp, mf.getSizeOnDisk());
                    } catch (Exception e) {
                        firstRun = false;
                        mf = null;
                    }
                    if (mf != null) {
                        try {
                            mf.close();
                        } catch (Exception xx) {
                            firstRun = false;
                        }
                    }
                    if (firstRun) {
                        // A stored, existing app directory larger than 512000000 is kept without
                        // scanning the roots.
                        if (myapp.length > 512000000L) {
                            return true;
                        }
                    }
                }

                    FilePath[] maps = listMaps(false);
                    // A single writable root below that size, with no panel requested, keeps
                    // whatever the stored-directory check found.
                    if (maps == null || (maps.length == 1 && maps[0].length < 512000000L && !showPanel)) {
                        return firstRun;
                    }
                        for (int i = 0; i < maps.length; i++) {
                            String p = maps[i].appPath;
                            // A root's existing app directory is adopted only if the root is
                            // writable, and either it is the only root or its size exceeds
                            // 512000000.
                            if (p != null && !maps[i].readOnly
                                    && (maps.length == 1 || maps[i].length > 512000000L)) {
                                settings.setProperty("app", p);
                                firstRun = true;
                                return firstRun;
                            }
                        }

                if (firstRun) {
                    return firstRun;
                }

                // Each path through the try ends in break, so the next root is tried only when the
                // try throws. With more than one root, an internal root in first place is skipped.
                for (int i = 0; i < maps.length; i++) {
                    try {
                        if (maps.length > 1 && i == 0 && maps[i].internal) {
                            continue;
                        }
                        String truncPath = TextUtils2.withTrailingSlash(maps[i].path)
                                + mapDirName + "/";

                        try {
                            if (!verifyFile(truncPath, true)) {
                                throw new IOException(truncPath);
                            }
                        } catch (Exception e) {
                            // If the directory cannot be created on the root itself, the search
                            // looks in its subdirectories, then one level deeper; that deeper
                            // result is accepted even when it is null.
                            truncPath = findSubMap(maps[i].path, 0);
                            if (truncPath == null) {
                                sub = findSubMap(maps[i].path, 1);
                                break;
                            }
                        }
                        sub = truncPath;
                        break;
                    } catch (Exception e) {
                    }
                }

                // No directory could be found or created, so "app" is left unchanged.
                if (sub == null) {
                    return false;
                }
                settings.setProperty("app", sub);
                return true;
            } catch (Exception e) {
                error = StringTable.err0104AppDirectory + " (" + e.getMessage() + ")";
                return false;
            }
        }

        /**
         * Changing the app path also sets maps_hash to "0" in the shared AppRoot.
         */
        public void setAppPath(String newPath) {
            settings.setProperty("app", newPath);
            AppRoot.getInstance().setProperty("maps_hash", "0");
        }

        /**
         * Stored as is; getInternPath will then use it instead of scanning.
         */
        public void setInternPath(String newPath) {
            settings.setProperty("intern", newPath);
        }

}
