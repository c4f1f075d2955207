/*
 * Describes one map layer, such as its name, zoom range, tile source and vector style. readFrom
 * fills it from a ConfigTable, and keyValues gives it back as ordered name/value pairs for saveTo
 * and sameAs. Because those two methods share the one list, a key added to readFrom also has to be
 * added to keyValues before it is saved or compared. getVectorLayer builds a TileSource from the
 * vector fields on first use and caches it.
 */
package app.maps2;

import java.io.InputStream;

import app.core.ConfigTable;
import app.core2.KeyValue;
import app.geo2.BoundingBox;
import app.geo2.Coordinate;
import app.geo3.TileSource;
import app.geo3.ZoomTable;

public class MapLayerInfo {

    private String name;
    private String nickname;
    private String relatedName;
    private int minZoom;
    private int minZoomVirtual;
    private int maxZoom;
    private String url;
    private int tileSize;
    private String file;
    private boolean hd;
    /**
     * Used as the default source for tileSize and hd when the config gives no value for them.
     */
    private ScaleMode virtualHd = ScaleMode.DISABLED;

    /**
     * Starting value, used by readFrom as the fallback when the key is missing.
     */
    private int encryptionMode = 5;
    private ZoomTable alphaBlending;
    private BoundingBox boundingBox;
    private Coordinate centerPoint;
    private boolean overlay, vector;

    private boolean netfolder;


    private String styleUrl;
    private int minZoomImage;
    private boolean rawPbfSupport;
    private int defaultPreScale;
    private String description;
    private String keyTpl;
    private int type;

    /**
     * Cache for getVectorLayer. readFrom resets it so that it is rebuilt from newly read values.
     */
    private TileSource vectorLayer;

    /**
     * The order and count of entries must match between two instances for sameAs to compare them
     * position by position; null fields are written as empty strings.
     */
    private KeyValue[] keyValues() {
        return new KeyValue[]{
                new KeyValue("name", name),
                new KeyValue("nickname", nickname),
                new KeyValue("relatedname", relatedName),
                new KeyValue("description", description),
                new KeyValue("minzoom", minZoom),
                new KeyValue("maxzoom", maxZoom),
                new KeyValue("url", url),
                new KeyValue("tilesize", tileSize),
                new KeyValue("file", file),
                new KeyValue("hd", hd),
                new KeyValue("virtualHd", virtualHd.getKey()),
                new KeyValue("minzoomVirtual", minZoomVirtual),
                new KeyValue("encryptionMode", encryptionMode),
                new KeyValue("alphaBlending", alphaBlending != null ? alphaBlending.toString() : ""),
                new KeyValue("boundingBox", boundingBox != null ? boundingBox.toString() : ""),
                new KeyValue("CenterPoint", centerPoint != null ? centerPoint.toString() : ""),
                new KeyValue("overlay", overlay ? "true" : "false"),
                new KeyValue("vector", vector ? "true" : "false"),
                new KeyValue("styleUrl", styleUrl),
                new KeyValue("minzoomImage", minZoomImage),
                new KeyValue("rawPbfSupport", rawPbfSupport ? "true" : "false"),
                new KeyValue("defaultPreScale", defaultPreScale),
                new KeyValue("netfolder", netfolder ? "true" : "false"),
                new KeyValue("keyTpl", keyTpl),
                new KeyValue("type", type)
        };
    }

    /**
     * Writes one line such as "values different - 'maxzoom'='18' / 'maxzoom'='17'"; a null builder
     * makes it do nothing.
     */
    private void appendDiff(StringBuilder diff, KeyValue v1, KeyValue v2, String dsc){
        if (diff == null){
            return;
        }
        diff.append(dsc).append(" - ").append("'").append(v1.getName()).append("'").append("=")
                .append("'").append(v1.getValue()).append("'").append(" / ").append("'").append(v2.getName()).append("'")
                .append("=").append("'").append(v2.getValue()).append("'").append("\n");
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMinZoomVirtual() {
        return minZoomVirtual;
    }

    public String getName() {
        return name;
    }
    
    public String getDisplayName() {
        // A nickname that is empty or only whitespace counts as missing, and the name is shown
        // instead.
        if(nickname == null || nickname.trim().length() == 0)
            return name;
        else
            return nickname;
    }

    public String getRelatedName() {
        return relatedName;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHd() {
        return hd;
    }

    public boolean isNetfolder() {
        return netfolder;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public boolean isVector() {
        return vector;
    }

    public ScaleMode getVirtualHd() {
        return virtualHd;
    }

    public void saveTo(ConfigTable cfg) {
        KeyValue.addAttributes(cfg, keyValues());
    }

    /**
     * Compares the values at each position and stops at the first difference, adding one line to
     * diff if it is given. Two null values count as equal, and the file entry is skipped.
     */
    public boolean sameAs(MapLayerInfo other, StringBuilder diff) {
        final KeyValue[] v1 = keyValues();
        KeyValue[] v2 = other.keyValues();
        if (v1.length != v2.length) {
            return false;
        }
        for (int i = 0; i < v1.length; i++) {
             // Wrapping both sides in commas makes only the exact name "file" match, so a key like
             // "filename" would still be compared.
             if (",file,".contains("," + v1[i].getName() + ",")){ // the file entry is not compared
                 continue;
             }
             String str1 = v1[i].getValue();
             String str2 = v2[i].getValue();
             if(str1 == null && str2 != null){
                 appendDiff(diff, v1[i], v2[i], "1st null");
                 return false;
             }
             if(str1 != null && str2 == null){
                 appendDiff(diff, v1[i], v2[i], "2nd null");
                 return false;
             }
             if(str1 != null && !str1.equals(str2)){
                 appendDiff(diff, v1[i], v2[i], "values different");
                 return false;
             }
        }
        return true;
    }

    /**
     * Any non-empty fileName replaces the file entry that was read from the stream.
     */
    public void load(InputStream in, String fileName) {
        ConfigTable props = new ConfigTable();
        props.load(in);
        readFrom(props);
        if (fileName != null && fileName.length() > 0){
            this.file = fileName;
        }
    }

    /**
     * minzoom, maxzoom and name are required; every other key falls back to a default. Returns
     * this so the call can be chained.
     */
    public MapLayerInfo readFrom(ConfigTable data) {
        this.name = data.getRequiredString("name");
        this.nickname = data.getString("nickname");
        this.relatedName = data.getString("relatedname");
        this.description = data.getString("description");
        this.virtualHd = ScaleMode.fromKey(data.getString("virtualHd"));
        // The tile size implied by virtualHd is the default for a missing "tilesize" entry.
        int tileSize = this.virtualHd.getTileSize();
        this.tileSize = data.getInt("tilesize", tileSize);
        this.hd = data.getBoolean("hd", virtualHd.isCached());
        this.minZoom = data.getRequiredHexInt("minzoom");
        this.maxZoom = data.getRequiredHexInt("maxzoom");
        this.url = data.getString("url");
        this.file = data.getString("file");
        // 99 is the default when "minzoomVirtual" is missing.
        this.minZoomVirtual = data.getInt("minzoomVirtual", 99);
        this.encryptionMode = data.getInt("encryptionMode", encryptionMode);
        // A ZoomTable is always created here, even when the key is missing, so after this call
        // getAlphaBlend leaves the lookup to findValue.
        this.alphaBlending = new ZoomTable(data.getString("alphaBlending"));

        String s = data.getString("boundingBox");
        // Without a bounding box entry the previous value is kept, so an instance that is read
        // twice keeps its old box.
        if (s != null && s.length() > 0){
            this.boundingBox = new BoundingBox(s);
        }

        String cp = data.getString("CenterPoint");
        if (cp != null && cp.length() > 0){
            this.centerPoint = new Coordinate(cp);
        } else {
            // A fixed default coordinate is used when no centre point is given.
            this.centerPoint = new Coordinate(47.0, 12.0, 0f);
        }

        this.overlay = data.getBoolean("overlay");
        this.vector = data.getBoolean("vector");
        this.styleUrl = data.getString("styleUrl");
        this.minZoomImage = data.getInt("minzoomImage");
        this.rawPbfSupport = data.getBoolean("rawPbfSupport");
        this.defaultPreScale = data.getInt("defaultPreScale");

        this.vectorLayer = null;

        this.netfolder = data.getBoolean("netfolder");
        
        this.keyTpl = data.getString("keyTpl");
        
        this.type = data.getInt("type");

        // Without a URL the style URL is used as the tile source. A missing or empty url entry
        // both count as no URL.
        if (url == null || url.isEmpty()) {
            this.url = styleUrl;
        }

        return this;
    }

    public Integer getAlphaBlend(int zoom) {
        // Returns the blending value stored for zoom, or null when there is no table.
        return alphaBlending != null ? alphaBlending.findValue(zoom) : null;
    }
    
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
    
    public Coordinate getCenterPoint() {
        return centerPoint;
    }
    
    public int getDefaultPreScale() {
        return defaultPreScale;
    }
    
    public String getDescription() {
        return description;
    }
    
    public int getEncryptionMode() {
        return encryptionMode;
    }
    
    public String getFile() {
        return file;
    }

    public String getKeyTpl() {
        return keyTpl;
    }

    public TileSource getVectorLayer() {
        // Non-vector layers have no tile source.
        if(!vector)
            return null;

         if(vectorLayer == null) {
            // Built from nickname, style URL, tile URL, minimum image zoom and raw PBF support,
            // all as read by readFrom.
            vectorLayer = new TileSource(nickname, styleUrl, url, minZoomImage, rawPbfSupport);
        }

        return vectorLayer;
    }

    public int getMaxZoom() {
        return maxZoom;
    }
    
}
