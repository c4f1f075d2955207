/*
 * Presents one atlas entry as an OfflineMap layer on top of a base map. Size and point containment
 * come from the entry's bounding box, while version and relatedness come from the base map. The
 * path gains '@' plus the entry's alias, so layers over one base differ when their indices do.
 */
package app.atlas;

import app.core.AppLog;
import app.geo2.Coordinate;

public class AtlasLayer extends OfflineMap {

    private final OfflineMap base;
    private final AtlasInfo atlas;

    public AtlasLayer(OfflineMap base, AtlasInfo atlas) {
        this.base = base;
        this.atlas = atlas;
    }

    @Override
    public String getRelativePath() {
        return super.getRelativePath() + '@' + atlas.getAlias();
    }

    @Override
    protected String buildRelatedText() {
        return "";
    }

    @Override
    public String getSizeKm() {
        // Falls back to the inherited size when there is no box. Any exception is logged and
        // yields null.
        try {
            return atlas != null && atlas.getBbox() != null ? atlas.getBbox().formatSize() : super.getSizeKm();
        } catch (Exception e) {
            AppLog.logErrorTrace("getSizeKm", e);
        }
        return null;
    }

    @Override
    public boolean contains2(Coordinate p) {
        // With no entry or no box, no point counts as contained.
        return atlas != null && atlas.getBbox() != null ? atlas.getBbox().containsPoint(p) : false;
    }

    @Override
    protected boolean isRelatedTo(MapDescriptor2 descriptor) {
        return base != null ? base.isRelatedTo(descriptor) : super.isRelatedTo(descriptor);
    }

    /**
     * This method and getVersion dereference base directly, so they need a non-null base, whereas
     * isRelatedTo falls back to super.
     */
    @Override
    public void setVersionUse(int version) {
        base.setVersionUse(version);
    }

    @Override
    public int getVersion() {
        return base.getVersion();
    }

    public Coordinate getLocation() {
        return atlas != null ? atlas.getLocation() : null;
    }
}
