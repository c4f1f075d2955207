/*
 * Base for objects read from ConfigTable text. Loading goes from a file name or bytes to a stream,
 * then to a table, then to loadFrom, and subclasses extend loadFrom and saveTo for their own
 * fields. Every object carries a MapPath, which is resolved through AppSettings whenever it is
 * set. saveTo writes that path back, and toBytes serializes the resulting table.
 */
package app.core2;

import app.core.AppLog;
import app.core.ConfigTable;
import app.core.MessageException;
import app.io.FileJob;
import settings.AppSettings;
import shared.onyx.lang.StringTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class LoadableObject {

    /**
     * @return table of the given objects by their lower case key, null if no input was given
     */
    public static Hashtable indexByName(LoadableObject[] input) {
        // Null elements are skipped. Keys are lower-cased, so "Town" and "town" collide and the
        // later element wins.
        if (input == null)
            return null;

        Hashtable table = new Hashtable();
        for (int i = 0; i < input.length; i++) {
            LoadableObject n = input[i];
            if (n != null)
                table.put(n.getKey().toLowerCase(), input[i]);
        }

        return table;
    }

    public byte[] toBytes(boolean disableWrapping) {
        try {
            // saveTo with a null table builds a fresh one. If ISO8859_1 encoding fails, the
            // default encoding is tried, and null is returned only when both fail.
            return saveTo(null, disableWrapping).saveToBytes("ISO8859_1");
        } catch (Exception e) {
            // retry with default
            try {
                return saveTo(null, disableWrapping).saveToBytes(null);
            } catch (Exception e2) {
                AppLog.logErrorTrace("getBytesFailed! '" + e.getMessage() + "'", e);
                return null;
            }
        }
    }

    public String getMapPath() {
        return mapPath;
    }

    public abstract String getKey();

    protected void loadFrom(boolean reuse, ConfigTable tab, String source)throws Exception {
        try {
            String maplocalStr = tab.getString("MapPath");

            // only take the map path if none is set yet
            if (maplocalStr.length() > 0 && ((mapPath == null) || (mapPath.length() == 0))) {
                setMapPath(maplocalStr);
            }

        } catch (RuntimeException e) {
            // Runtime failures are rethrown as a checked Exception that names the source being
            // loaded.
            throw new Exception("LoadableObject(\"" + source + "\") " + e.getMessage());
        }

    }

    /**
     * @throws Exception if loading fails
     */
    public void load(boolean reuse, InputStream rs, String source)throws Exception {
        ConfigTable tab = new ConfigTable(20);
        tab.load(rs);
        loadFrom(reuse, tab, source);
    }

    public void loadFromString(boolean reuse, String fname)throws Exception {
        if (fname == null)
            throw new MessageException(StringTable.err0116LoadFileName);
        loadBytes(reuse, FileJob.readBytes(fname), fname);
    }

    public void loadBytes(boolean reuse, byte[] bytes, String fname)throws Exception {
        InputStream rs = new ByteArrayInputStream(bytes);
        load(reuse, rs, fname);
    }

    /**
     * @param mapLocalName
     */
    public void setMapPath(String mapLocalName) {
        // Stored in resolved form; copyMapPath passes the other object's resolved path through
        // resolvePath again.
        mapPath = AppSettings.instance.resolvePath(mapLocalName);
    }

    /**
     * @param tab
     * @param disableWrapping
     * @return tab
     */
    public ConfigTable saveTo(ConfigTable tab, boolean disableWrapping) {
        tab = KeyValue.addAttribute(tab, new KeyValue("MapPath", mapPath));
        return tab;
    }

    public void copyMapPath(LoadableObject other) {
        setMapPath(other.mapPath);
    }

    protected String mapPath;
}
