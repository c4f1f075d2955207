/*
 * Reads every row of tPointIndex, laid out as TableColumns describes, and turns each row into a
 * Poi or PoiCluster bound to the given session. loadPois builds and runs the query, readPois walks
 * the result rows, and readPoi decodes one row, returning null for rows it cannot decode so that
 * they are skipped. SchemaUpgrader.createUpgrader hands out this class for schema version 1.
 */
package app.db;

import app.core.ObjectList;
import app.db2.DatabaseConnection;
import app.db2.QueryResult;
import app.db2.QueryUtils;
import app.geo2.Coordinate;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiCluster;
import app.poi.PoiLocation;
import app.poi3.PoiSession;

import java.util.HashSet;
import java.util.UUID;

public class PoiLoader extends SchemaUpgrader {
    public PoiLoader(DatabaseConnection con) {
        super(con);
    }

    /**
     * Column formatting is left to QueryUtils.appendColumns; no WHERE clause is added, so the
     * whole table is selected.
     */
    private void appendSelect(StringBuilder sb, String table, String[] columns) {
        sb.append("SELECT ");
        QueryUtils.appendColumns(sb, columns);
        sb.append(" FROM ").append(table);
    }

    /**
     * Column positions follow TableColumns.COLUMN_NAMES, with position n holding entry n-1,
     * shifted by the value of lastInsertId() on the connection; with a shift of 0, Type is read
     * from 10 and ChildIds from 15. Any exception, such as a malformed UUID, is printed, and one
     * thrown before poi is built leaves it null.
     */
    private Poi readPoi(QueryResult r) {
        Poi poi = null;
        try {
            UUID id = UUID.fromString(r.getString(1 + this.database.lastInsertId()));
            String s = r.getString(13 + this.database.lastInsertId());
            UUID parentID = null;
            // An empty or null ParentID means no parent rather than a parse error.
            if (s != null && s.length() > 0) {
                parentID = UUID.fromString(s);
            }
            // Altitude is narrowed to float.
            PoiLocation location = new PoiLocation(new Coordinate(r.getDouble(7 + this.database.lastInsertId()), r.getDouble(8 + this.database.lastInsertId()), (float) r.getDouble(9 + this.database.lastInsertId())));
            // Only the five ClusterIndex columns, at positions 2 to 6, are read.
            long[] index = new long[5];
            int i = 0;
            while (i < 5) {
                index[i] = r.getLong((i + 2) + this.database.lastInsertId());
                i++;
            }
            MapObject.FeatureType type = MapObject.FeatureType.fromValue(r.getInt(10 + this.database.lastInsertId()));
            int category = r.getInt(11 + this.database.lastInsertId());
            String text = r.getString(12 + this.database.lastInsertId());
            String properties = r.getString(16 + this.database.lastInsertId());
            // Any other type leaves poi null; the setter call below then throws, and the catch
            // lets null be returned.
            if (type == MapObject.FeatureType.POI) {
                poi = new Poi(id, parentID, index, type, category, text, properties, location, MapObject.FeatureOrigin.DATABASE, null);
            } else if (type == MapObject.FeatureType.CLUSTER) {
                int childCount = r.getInt(14 + this.database.lastInsertId());
                // Child IDs are parsed from the raw bytes of the ChildIds column.
                HashSet<UUID> hashSet = QueryUtils.parseIdSet(r.getBytes(15 + this.database.lastInsertId()));
                poi = new PoiCluster(id, parentID, index, type, category, text, properties, childCount, hashSet, location);
            }
            poi.setFlagged(false);
            poi.setSaved(true);
            poi.setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poi;
    }

    @Override
    public ObjectList<Poi> loadPois(PoiSession session) {
        ObjectList<Poi> list = new ObjectList<>();
        StringBuilder sb = new StringBuilder();
        appendSelect(sb, "tPointIndex", TableColumns.COLUMN_NAMES);
        QueryResult qres = null;
        try {
            qres = this.database.query(sb.toString());
            readPois(qres, list, session);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (qres != null) {
                    qres.close();
                }
            } catch (Exception ignored) {
            }
        }

        return list;
    }

    /**
     * Does nothing when either argument is null; a null from readPoi is skipped.
     */
    public void readPois(QueryResult query, ObjectList<Poi> pois, PoiSession poiSession) {
        if (query != null && pois != null) {
            long start = System.currentTimeMillis();
            // Each row is bound to poiSession before it is appended; upgrade reaches this path
            // with a null session.
            while (query.next()) {
                long readStart = System.currentTimeMillis();
                MapObject poi = readPoi(query);
                long readEnd = System.currentTimeMillis();
                if (poi == null) {
                    continue;
                }
                poi.bindSession(poiSession);
                ((ObjectList) pois).append(poi);
                long mapEnd = System.currentTimeMillis();
            }
            long end = System.currentTimeMillis();
        }
    }
}
