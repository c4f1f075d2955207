/*
 * Base for reading and migrating a POI database through a DatabaseConnection. getSchemaVersion
 * reads and caches the stored scheme version, needsUpgrade compares it with the required version
 * 2, and upgrade picks a loader for the stored version, loads all POIs and passes each one to
 * writePoi inside one transaction. writePoi and onBeforeUpgrade have empty bodies here, and
 * loadPois is left to subclasses.
 */
package app.db;

import app.core.ObjectList;
import app.db2.DatabaseConnection;
import app.db2.QueryResult;
import app.geo2.GridMath;
import app.logging2.Log2;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi3.PoiMapper;
import app.poi3.PoiSession;

import java.io.IOException;
import java.sql.SQLException;

public abstract class SchemaUpgrader {

    /**
     * Stored versions below this value trigger upgrade; version 2 itself does not.
     */
    int requiredVersion = 2;
    protected DatabaseConnection database;
    /**
     * Stays -1 until a version has been read, including when the table yields no row, so the query
     * runs again on the next call.
     */
    int currentVersion;

    protected SchemaUpgrader(DatabaseConnection connection) {
        this.database = connection;
        this.currentVersion = -1;
    }

    /**
     * A failure to start the transaction is swallowed, and the caller goes on without one.
     */
    protected void beginTransaction() {
        if (this.database != null) {
            try {
                this.database.beginTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Ends the transaction with success set to true; failures are swallowed.
     */
    protected void commit() {
        if (this.database != null) {
            try {
                this.database.endTransaction(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only versions 1 and 2 map to a loader; any other value, including the -1 of an unread
     * version, gives null.
     */
    public SchemaUpgrader createUpgrader(int schemeVersion) {
        SchemaUpgrader result = null;
        try {
            if (schemeVersion == 1) {
                result = new PoiLoader(this.database);
            } else if (schemeVersion == 2) {
                result = new PointIndexStore(this.database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getSchemaVersion() {

        if (this.currentVersion < 0 && isOpen()) {
            QueryResult queryResult = null;
            try {

                queryResult = this.database.query("SELECT DbSchemeVersion FROM tDbSchemeMetaInfo");
                if (queryResult.next()) {
                    // Only the first row is read, and the column index is shifted by
                    // lastInsertId() like the reads in PoiLoader.
                    this.currentVersion = queryResult.getInt(1 + this.database.lastInsertId());
                }

            } catch (Exception e) {
                // The version stays -1 after a failed query.
                Log2.printError("SQL execution failed 'SELECT DbSchemeVersion FROM tDbSchemeMetaInfo' " + e.getMessage(), e);
            } finally {
                try {
                    if (queryResult != null) {
                        queryResult.close();
                    }

                } catch (Exception e2) {
                }
            }
        }
        return this.currentVersion;
    }

    public void onBeforeUpgrade(boolean destructive) {

    }

    /**
     * Any exception from the connection counts as closed.
     */
    protected boolean isOpen() {
        try {
            return this.database != null && this.database.isOpen();
        } catch (Exception ignored) {

        }
        return false;
    }

    public void writePoi(MapObject obj, String tableName, boolean upgrade) throws IOException, SQLException {

    }

    /**
     * allLevels fills a position for every level up to GridMath.maxLevel; otherwise only level 0 is set
     * and the level count is 1. allTypes writes every feature type, not only POIs.
     */
    public void upgrade(boolean allLevels, boolean allTypes, PoiMapper mapper) {

        // With a stored version of 0 or -1, createUpgrader returns null, so loadPois throws inside
        // the try and the exception is printed without a commit.
        if (needsUpgrade()) {

            SchemaUpgrader loader = createUpgrader(getSchemaVersion());

            System.out.println(database.getName() + " upgrading scheme...");

            try {
                // Runs before loading; any exception in the loop is printed and skips
                // commit.
                this.beginTransaction();
                System.out.println(database.getName() + " reading pois...");
                ObjectList<Poi> pois = loader.loadPois(null);
                System.out.println(database.getName() + " creating data structure...");
                // Called with destructive set to true after every POI is already in memory and
                // before any write.
                onBeforeUpgrade(true);
                System.out.println(database.getName() + " writing pois...");
                for (Poi p : pois) {
                    if (mapper != null) {
                        // The mapper's result replaces p and must be a Poi, or the cast throws a
                        // ClassCastException.
                        p = (Poi) mapper.apply(p);
                    }

                    if (allTypes || p.getType() == MapObject.FeatureType.POI) {
                        if (allLevels) {
                            // Example: with maxLevel 3, levels 0, 1, 2 and 3 are each updated from
                            // the POI's coordinate.
                            for (int i = 0; i <= GridMath.maxLevel(); i++) {
                                p.updateLevel(i, p.getLocation().getCoordinate());
                            }
                        } else {
                            p.updateLevel(0, p.getLocation().getCoordinate());
                            p.setMergedAt(1);
                        }
                        // The parent is cleared for every POI that is written.
                        p.setParentId(null);
                        // Passes a null table name with upgrade set to true.
                        this.writePoi(p, null, true);
                    }
                }
                this.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean needsUpgrade() {
        return this.getSchemaVersion() < this.requiredVersion;
    }

    public abstract ObjectList<Poi> loadPois(PoiSession poiSession);
}
