/*
 * Keeps map points and clusters in a SQL-backed point index and moves them between rows and
 * in-memory Poi or PoiCluster objects. The constructor first creates the schema through
 * onBeforeUpgrade and then probes for the prebuilt cluster blob tables, which sets ready. Reads go
 * through fillPoints, which picks readPointCompact or readPointFull from the result's column
 * count, binds each object to the caller's PoiSession and appends it. Writes go through
 * savePointRecursive, which saves a cluster's children depth-first before writePoint stores the
 * object and its phoneme row. Column positions in every reader are offsets added to
 * database.lastInsertId().
 */
package app.db;

import app.core.NameMatcher;
import app.core.ObjectList;
import app.core.WordPairs;
import app.db2.DatabaseConnection;
import app.db2.PropertyMap;
import app.db2.QueryResult;
import app.db2.QueryUtils;
import app.geo2.BoundingBox;
import app.geo2.CellRange;
import app.geo2.Coordinate;
import app.geo2.GridMath;
import app.poi.MapObject;
import app.poi.MapObject.FeatureOrigin;
import app.poi.MapObject.FeatureType;
import app.poi.Poi;
import app.poi.PoiCluster;
import app.poi.PoiLocation;
import app.poi3.PoiSession;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public class PointIndexStore extends SchemaUpgrader
{
	private static final String[] NO_STRINGS = new String[0];
    /**
     * Set only by detectClusterTables; it is true only when the probe query on tClusterBlobCache0
     * ran without error.
     */
    boolean ready;
     
    public PointIndexStore(DatabaseConnection database)
	{
		super(database);
		
		// Runs before the probe so the point tables and indexes exist; passing false keeps
		// existing tables instead of dropping them.
		onBeforeUpgrade(false);
		
		detectClusterTables(); 
	}  
	 
	/**
	 * Reads the short column layout into an unloaded object: ID, latitude, longitude, altitude,
	 * type, category and name, plus child count at offset 8 for clusters. Parent, cluster indexes,
	 * properties and child ids stay null, so setLoaded(false) marks that a full read is still
	 * needed.
	 */
	private Poi readPointCompact(QueryResult rs)
	{
	    Poi poi = null;
   		try
		{
            int index = database.lastInsertId();
   		    String id = rs.getString(index+1);
   		    UUID uuid = UUID.fromString(id);	
    		
    		double lat = rs.getDouble(index+2);
    		double lon = rs.getDouble(index+3);
    		// The altitude is narrowed to float, so any precision beyond float range is lost here.
    		float alt = (float)rs.getDouble(index+4);
    		
    		PoiLocation loc = new PoiLocation(new Coordinate(lat, lon, alt));	
    		
    		int typecode = rs.getInt(index+5);
    		FeatureType type = FeatureType.fromCode(typecode);

    		int category = rs.getInt(index+6);
    		String name = rs.getString(index+7);
    		
   			if (type==FeatureType.POINT)
   				poi = new Poi(uuid, null, null, type, category, name, null, loc, FeatureOrigin.DEFAULT, null);

			else if (type==FeatureType.CLUSTER)
   			{		    
    			int childCount = rs.getInt(index+8);
	   			poi = new PoiCluster(uuid, null, null, type, category, name, null, childCount, null, loc);
   			}
   			
   			poi.setFlagged(false);
			poi.setSaved(true);
			poi.setLoaded(false);
    		 		    				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return poi;	    
	}

	
	/**
	 * Reads the full column layout. With a base of 0, ID is column 1, the per-level cluster values
	 * start at column 2, coordinates sit at 12 to 14, type, category and name at 15 to 17, parent
	 * at 18, child count at 19, properties at 20, origin and source id at 21 and 22, and child ids
	 * at 23. Origin and source id are read only for points, child count and child ids only for
	 * clusters.
	 */
	private Poi readPointFull(QueryResult rs)
	{
    	Poi poi = null;
		
		try
		{
			int index = database.lastInsertId();
			String id = rs.getString(index+1);
			UUID uuid = UUID.fromString(id);
			
			String pId = rs.getString(index+18);
			// A null or empty ParentID column means the object has no parent.
			UUID parentId = (pId==null || pId.length()==0) ? null : UUID.fromString(pId);
			
			double lat = rs.getDouble(index+12);
			double lon = rs.getDouble(index+13);
			float alt  = (float)rs.getDouble(index+14);
			
			// One value per level from 0 to maxLevel inclusive, matching the ClusterIndex0 to
			// ClusterIndexN columns that writePoint and createIndexes use.
			int maxCluster = GridMath.maxLevel() + 1;
			
			long[] clusterIndex = new long[maxCluster];
			for (int i=0; i < maxCluster; i++)
				clusterIndex[i] = rs.getLong(i+2+database.lastInsertId());
			
			PoiLocation loc = new PoiLocation(new Coordinate(lat, lon, alt));	
			
			int typecode = rs.getInt(index+15);
			FeatureType type = FeatureType.fromCode(typecode);
			
			int category = rs.getInt(index+16);									
		    String name = rs.getString(index+17);
		    
		    String props = rs.getString(index+20);
						
			if (type==FeatureType.POINT)
			{
				FeatureOrigin origin = FeatureOrigin.fromCode(rs.getInt(index+21));
				String dataSourceId = rs.getString(index+22);
				    
				poi = new Poi(uuid, parentId, clusterIndex, type, category, name, props, loc, origin, dataSourceId);
				// The note is not a column of its own; it is read back from the stored properties,
				// where writePoint puts it.
				poi.setNote(poi.getProperties().getString("note"));
			}
			
			else if (type==FeatureType.CLUSTER)
			{
			    int childCount = rs.getInt(index+19);
			    
			    HashSet<UUID> childIdSet = QueryUtils.parseIdSet(rs.getBytes(index+23));
			    
			    poi = new PoiCluster(uuid, parentId, clusterIndex, type, category, name, props, childCount, childIdSet, loc);
			}
	
			poi.setFlagged(false);
			poi.setSaved(true);
			poi.setLoaded(true);    	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return poi; 
	}

	
	/**
	 * Builds a PropertyMap of only the columns whose change flags are set, then inserts or updates
	 * one row. Force writes every group regardless of flags. Blob mode writes coordinates, type,
	 * category, child count and name but never cluster indexes, properties, parent, data source or
	 * child ids. Nothing happens for a null object, one without a location, or one not marked
	 * unless force is set.
	 */
	private void writePoint(Poi poi, String tablename, boolean blob, boolean force) throws IOException, SQLException
	{
		if (poi == null || poi.getLocation()==null)
			return;

		if (!poi.isMarked() && !force)
			return;
		
		// A null table name means the main tPointIndex table.
		if (tablename==null)
	        tablename = "tPointIndex";
		
		PropertyMap props = new PropertyMap();
		
		// Cluster level values are written for levels 0 to maxLevel inclusive, so with maxLevel 9
		// this adds ClusterIndex0 to ClusterIndex9.
		if (!blob && (poi.isLevelsChanged() || force))
		{		
            for (int i=0; i <= GridMath.maxLevel(); i++)
                props.putLong("ClusterIndex" + i, poi.getLevelMask(i));
        }
        
		// The flagged state is what triggers rewriting the coordinates in a normal save.
		if (blob || poi.isFlagged() || force)
        {
            Coordinate c = poi.getLocation().getCoordinate();
            props.putDouble("Latitude", c.getLatitude());
            props.putDouble("Longitude", c.getLongitude());
            props.putDouble("Altitude", c.getAltitude());
		}
        	
		if (blob || poi.isTypeChanged() || force)
	    {
	    	props.putInt("Type", poi.getType().code);
	    	props.putInt("Category", poi.getCategory());
	    }
        
	    // the note is kept with the properties
	    if (!blob && poi.getNote() != null && !poi.getNote().equals(poi.getProperties().getString("note")))
	    	poi.getProperties().putValue("note", poi.getNote());
	    // The note copy above must happen before this line so that details() already contains the
	    // current note.
	    if (!blob && (poi.isPropertiesChanged() || force))
	    	props.putString("Properties", poi.details());
	    
	    if (!blob && (poi.isParentChanged() || force))
	    	props.putString("ParentID", (poi.getParentId()==null ? null : poi.getParentId().toString()));
	    
	    if (!blob && (poi.isDataSourceChanged() || force))
	    {
		    props.putInt("DataSource", poi.getOrigin().code);
		    props.putString("DataSourceId", poi.getDataSourceId());
	    }
	    
	    if (poi.getType()==FeatureType.CLUSTER)
	    {
	        PoiCluster poiCluster = (PoiCluster)poi;

	    	// Child count and child ids are tied to the type-changed flag, not to a separate
	    	// children flag.
	    	if (blob || poiCluster.isTypeChanged() || force)
	    	{
	    		props.putInt("ChildCount", poiCluster.getChildCount());
	    		
		        if (!blob)
		        {
		        	byte[] children = QueryUtils.toBytes(poiCluster.getChildIds());
		        	
		        	props.putBytes("ChildIds", children);
		        }
	    	}
	    }
	    
	    // Phonemes go to their own table keyed by ID, so they are collected apart from the main
	    // row's columns.
	    PropertyMap phonemes = new PropertyMap();
        
		if (blob || poi.isNameChanged() || force)
			props.putString("Name", poi.getName());
		
		//does this object contain phonemes?
		if (poi.isNameChanged() && poi.getType()!=FeatureType.CLUSTER)
		{
			String name = poi.getName();
			
		    // Names containing '{' get no phoneme row; otherwise the normalized name is expanded
		    // through WordPairs into the text that searchPoints later matches against.
		    if (name!=null && name.indexOf('{') < 0) 
	    	    phonemes.putString("Phoneme", (new WordPairs(NameMatcher.normalizeName(name)).expand()));
		}
		
		// Modified is stamped on every write, even when no other column changed.
		props.putLong("Modified",  System.currentTimeMillis());

		// Only a new object saved without force is inserted, with its ID added as a column; a
		// forced save always takes the update path, even for a new object.
		if (poi.isNew() && !force)
		{            
	        props.putString("ID", poi.getId().toString());
	        database.insert(tablename, props);
	        poi.setSaved(true);
	        if (phonemes.size() > 0)
			{
				try
				{
		    	    phonemes.putString("ID", poi.getId().toString());
					// If the phoneme insert fails, for example because a row for this ID already
					// exists, the same values are written as an update instead.
					database.insert("tPointIndexPhonemes", phonemes);
				}
				catch (Exception e)
				{
		    	    database.updateById("tPointIndexPhonemes", phonemes, poi.getId().toString());
				}									    	    
			}
		}
		
		else
        {
            database.updateById(tablename, props, poi.getId().toString());
            if (phonemes.size() > 0)
            {
				database.updateById("tPointIndexPhonemes", phonemes, poi.getId().toString());
            }
           	// The update branch marks the object saved, as the insert branch does.
           	poi.setSaved(true);
		}
		
		// Only a normal save to the main table clears the flag; blob writes and writes to other
		// tables leave it set so a later save still rewrites the coordinates.
		if (!blob && tablename.equals("tPointIndex"))
			poi.setFlagged(false);
	}
	
    /**
     * Produces "SELECT <columns> FROM <table>" with no WHERE clause; callers append their own
     * conditions.
     */
    private void appendSelect(StringBuilder sb, String tablename, String[] columns)
    {
    	sb.append("SELECT ");
    	QueryUtils.appendColumns(sb, columns);
    	sb.append(" FROM ");
    	sb.append(tablename);
    }
    
    
	/**
	 * Uses the simple column set, whose result sets have fewer than 20 columns and are therefore
	 * read compactly by fillPoints.
	 */
	private void appendSelectDefault(StringBuilder sb)
	{
		appendSelect(sb, "tPointIndex", PoiColumns.SimpleColumns.SIMPLE_COLUMN_NAMES);
	}
	

	private void appendPointSelect(StringBuilder sb)
	{
		appendTableSelect(sb, "tPointIndex");
	}

	
	/**
	 * Uses the base column set, read by readPointFull.
	 */
	private void appendTableSelect(StringBuilder sb, String tablename)
	{
		appendSelect(sb, tablename, PoiColumns.BASE_COLUMN_NAMES);
	}
	
	
	/**
	 * Any failure, including a closed database or a missing tClusterBlobCache0 table, leaves ready
	 * false; the exception is swallowed on purpose.
	 */
	private void detectClusterTables()
	{
		ready = false;
		
		try
		{
			if (isOpen())
			{
				// The filter on ClusterIndex -2 only probes that the table and its columns exist;
				// the rows returned do not matter.
				database.execute("SELECT Category FROM tClusterBlobCache0 WHERE ClusterIndex = -2");
					
				ready = true;
			}
		}
		
		catch (Exception e)
		{}
	}
	
	
	public int countPoints()
	{
		return countRows("tPointIndex");
	}
		
	   
	/**
	 * Returns an empty list when the result is null; the caller still owns and must close the
	 * result.
	 */
	public ObjectList<Poi> readPoints(QueryResult cc, PoiSession ps)
	{
		ObjectList<Poi> poiList = new ObjectList<Poi>();

		fillPoints(cc, poiList, ps);
		
		return poiList;	
	} 
	
	
	/**
	 * Returns 0 for a null table name, a missing database or any query error, so 0 does not prove
	 * the table is empty.
	 */
	int countRows(String tablename)
	{
		if (tablename==null || database==null)
			return 0;
		
		int n = 0;
		
	    QueryResult rs = null;
		
		try
		{
			rs = database.query("SELECT Count(ID) FROM " + tablename);
			rs.next();
			n = rs.getInt(database.lastInsertId()+1);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finally
	    {
	    	if( rs != null )
	    		try{ rs.close(); }
	    		catch (Exception ee) {}
	    }
		
		return n;
	}		
	

    public boolean isReady()
	{
		return ready;
	}
	
	
   	/**
   	 * Re-reads parent, cluster indexes, name and the type-specific columns into the object passed
   	 * in, instead of building a new one; the object's own type decides which columns are used.
   	 * Nothing happens when no row has that ID.
   	 */
   	public void refreshPoint(MapObject poi)
   	{	
		if (poi==null || !isOpen())
    		return;
    	
    	StringBuilder sb = new StringBuilder();

    	appendSelect(sb, "tPointIndex", PoiColumns.ClusterFilterColumns.CLUSTER_FILTER_COLUMNS);
    	
    	sb.append(" WHERE ");
        
        String where2 = "ID = ?";
        sb.append(where2);
        
        QueryResult rs = null;
		
		try
		{
			rs = database.query(sb.toString(), poi.getId().toString());
	
			if (rs.next())
				fillPoint(rs, poi);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finally
		{
			if( rs != null )
				try{ rs.close(); } 
				catch (Exception ee) {}
		}
	}


	/**
	 * Expects the cluster-filter column layout: with a base of 0 the level values are columns 1
	 * onward, parent is 11, name 12, origin 13, source id 14 and child ids 15. Coordinates, type
	 * and category are not touched.
	 */
	public void fillPoint(QueryResult rs, MapObject poi)
	{
		try
		{
		    String parentId = rs.getString(database.lastInsertId()+11);
	   		poi.setParentId((parentId==null || parentId.length()==0) ? null : UUID.fromString(parentId));	    		    
		    
		    // Like readPointFull, this reads maxLevel+1 values.
		    int count = GridMath.maxLevel() + 1;
		    long[] values = new long[count];
		    
		    for (int i=0; i < count; i++)
		    	values[i] = rs.getLong(i+1+database.lastInsertId());

		    poi.setClusterIndexes(values);
		    	    
		    poi.setName(rs.getString(12+database.lastInsertId()));
		    
		    if (poi.getType() == FeatureType.POINT)
		    {
		    	poi.setOrigin(FeatureOrigin.fromCode(rs.getInt(13+database.lastInsertId())));	    	
		    	poi.setDataSourceId(rs.getString(14+database.lastInsertId()));
		    }
		    
		    else if (poi.getType() == FeatureType.CLUSTER)
		    {
 		        HashSet<UUID> mask = QueryUtils.parseIdSet(rs.getBytes(15+database.lastInsertId()));
 		        
 		        ((PoiCluster)poi).setChildIds(mask);
			}

		    poi.setFlagged(false);
		    poi.setLoaded(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads one binary record: two longs forming the UUID, three floats for latitude, longitude
	 * and altitude, a type byte, an int category, an extra int child count only for clusters, then
	 * a UTF name. A point named "A" takes 8+8+12+1+4+3 = 36 bytes, and a cluster 4 more. On
	 * IOException the stack trace is printed and null is returned.
	 */
	public Poi readPointFromStream(DataInputStream stream, PoiSession ps)
	{
	    Poi poi = null;
		try
		{
		    System.currentTimeMillis();
		
			long id1 = stream.readLong();
			long id2 = stream.readLong();
			
			float lat = stream.readFloat();
			float lon = stream.readFloat();
			float alt = stream.readFloat();
			
			FeatureType type = FeatureType.fromCode(stream.readByte());
			
			int category = stream.readInt();
			
			int childCount = (type==FeatureType.CLUSTER ? stream.readInt() : 0);
		    		
			String name = stream.readUTF();
			// The literal text "null" stands for a missing name, since writeUTF cannot encode a
			// null string.
			if ("null".equals(name))
			    name = null;
			
			System.currentTimeMillis();
			
			Coordinate coord = new Coordinate(lat, lon, alt);
	    	PoiLocation loc = new PoiLocation(coord);
	    	
	    	UUID uuid = new UUID(id1, id2);
	    		
   			if (type == FeatureType.POINT)
    			poi = new Poi(uuid, null, null, type, category, name, null, loc, FeatureOrigin.DEFAULT, null);
   			
   			else if (type == FeatureType.CLUSTER)
   				poi = new PoiCluster(uuid, null, null, type, category, name, null, childCount, null, loc);
   				
   			poi.setFlagged(false);
  			poi.setSaved(true);
  			poi.setLoaded(false);
			poi.bindSession(ps);
    			
			System.currentTimeMillis();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return poi;
	}
	
	
	
	
	/**
	 * Saves to tPointIndex using the change flags, without blob mode or force.
	 */
	public void savePoint(MapObject poi) throws IOException, SQLException
	{
		savePointRecursive(poi, null, false, false);		
	}
	
	
	/**
	 * Depth-first: each child, and each child's children, are written before the cluster that
	 * holds them. Only Poi instances are written; other MapObject types are walked for children
	 * but not stored.
	 */
	public void savePointRecursive(MapObject poi, String tablename, boolean blob, boolean force) throws IOException, SQLException
	{
		if (poi==null)
			return;

		if (poi.getType()==FeatureType.CLUSTER)
		{
			PoiCluster poiCluster = (PoiCluster)poi;
		    
		    if (poiCluster.getChildren()!=null)
			{
				for (MapObject child : poiCluster.getChildren())
					savePointRecursive(child, tablename, blob, force);
			}
		}
			
		if (poi instanceof Poi)
      		writePoint((Poi)poi, tablename, blob, force);
	}
	
	
	/**
	 * Sets levels 1 to maxLevel to -1 in every row and leaves ClusterIndex0 unchanged. With
	 * maxLevel 2 the statement is "UPDATE tPointIndex SET ClusterIndex1 = -1, ClusterIndex2 = -1".
	 */
	public void resetClusterIndexes()
	{
	    StringBuilder sb = new StringBuilder();

		sb.append("UPDATE ");
    	sb.append("tPointIndex");
    	sb.append(" SET ");
    	
		for (int i=1; i <= GridMath.maxLevel(); i++)
		{			
	    	sb.append("ClusterIndex" + i + " = -1, ");
		}
		
		// Removes the trailing ", " left by the last loop pass.
		sb.delete(sb.length()-2, sb.length());
		
		try
		{
			database.execute(sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
	

	@Override
	public ObjectList<Poi> loadPois(PoiSession ps)
 	{
		ObjectList<Poi> poiList = new ObjectList<Poi>();
        StringBuilder sb = new StringBuilder();
        
        appendSelect(sb, "tPointIndex", PoiColumns.BASE_COLUMN_NAMES);
        
		QueryResult rs = null;
		
		try
		{
		    rs = database.query(sb.toString());

		    fillPoints(rs, poiList, ps);
       	}

        catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finally
		{
			if( rs != null )
				try{ rs.close(); }
				catch (Exception ee) {}
		}
		
		return poiList;
 	}
	 
	  
	@Override
 	public void onBeforeUpgrade(boolean modified)
	{	    
		if (!isOpen())
			return;
		
		boolean healer = false;
	    
	    database.beginTransaction();
	    
	    if (modified)
	    {	   
		    try
		    {  	     
		        String tablename = "tDbSchemeMetaInfo";
		        String statement = QueryUtils.dropTable(tablename, true);
		        database.execute(statement);

		        statement = QueryUtils.dropObject("tPointIndexPhonemes", true);
		        database.execute(statement);
		        
		        statement = QueryUtils.dropTable("tPointIndex", true);
		        database.execute(statement);

 		        dropIndexes();
		    }
		    catch (Exception e)
	    	{
		    	e.printStackTrace();
	    	}
	    }
	    
	    try
	    {
 	        String statement = QueryUtils.createTableStatement("tDbSchemeMetaInfo", VersionColumns.VERSION_COLUMNS, VersionColumns.VERSION_TYPES, false);
	        database.execute(statement);
    
		    Object[] version = new Object[] {2};
		    statement = QueryUtils.insertValues("tDbSchemeMetaInfo", VersionColumns.VERSION_COLUMNS, version);
 	        database.execute(statement, version);
	        healer = true;
	        
	        statement = QueryUtils.createTableStatement("tPointIndex", PoiColumns.ALL_COLUMN_NAMES, PoiColumns.ALL_COLUMN_TYPES, true);
	        database.execute(statement);
	        
	        statement = QueryUtils.createTableStatementKeyed("tPointIndexPhonemes", PhonemeColumns.PHONEME_COLUMNS, PhonemeColumns.PHONEME_TYPES, false, true);
	        database.execute(statement);


	        createIndexes();
	    }	    
	    catch (Throwable e)
	    {
	    	// once the version row is written, a failure discards the database file
	    	if (healer)
	        {
		    	database.close();
		    
		    	// The file path is taken from database.getName(), so this removes the whole
		    	// database file after closing it.
		    	File file = new File(database.getName());
		    	file.delete();
	        }
	    }
	    finally
	    {
	        database.endTransaction(true);
	    }
	}
    

	@Override
	protected boolean isOpen()
	{
		boolean open = false;
		
		try
		{
			if (database!=null && database.isOpen())
			    open = true;
		}
		catch (Exception e)
		{}
		
		return open;
	}
	
	
	@Override
	public void writePoi(MapObject poi, String tableName, boolean update) throws IOException, SQLException
	{
		savePointRecursive(poi, tableName, false, update);
	}
	
	
	/**
	 * Reads prebuilt cluster blobs from table tClusterBlobCache plus the level number, choosing
	 * rows by exact ClusterIndex value. Each blob holds back-to-back stream records read until no
	 * bytes remain. Objects read this way are unloaded and have no parent or cluster indexes.
	 */
	public void loadBlobCluster(ObjectList<Poi> poiList, int clusterIndex, long value, ObjectList<Integer> typesUsed, PoiSession ps)
	{
	    if (poiList==null || !isOpen())
    		return;
		        
        String tablename = "tClusterBlobCache" + clusterIndex;
        QueryResult rs = null;
        
 		try
		{
			StringBuilder sbb = new StringBuilder();
 
            sbb.append("SELECT ");
            sbb. append("Blob");
            
        	sbb.append(" FROM ");
        	sbb.append(tablename);
	        
	        sbb.append(" WHERE ");
	        sbb.append("ClusterIndex"); 
			sbb.append(" = ");
			sbb.append(value);
			
			if (typesUsed != null)
			{
				sbb.append(" AND ");
		        sbb.append("Category");
		        sbb.append(" IN (");
		        
		        // With typesUsed holding 3 and 7 this yields "Category IN (3,7,", and the next
		        // line drops the trailing comma.
		        for (int type : typesUsed)
		            sbb.append(type + ",");

		        sbb.deleteCharAt(sbb.length()-1);
		        sbb.append(")");
		    }

            System.currentTimeMillis();

			rs = database.query(sbb.toString());
            
            while (rs.next())
            {
                byte[] blob = rs.getBytes(database.lastInsertId() + 1);
                System.currentTimeMillis();
                
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(blob));
                
       			while (stream.available() > 0)
       			{
    				Poi poi = readPointFromStream(stream, ps);
    				if (poi != null)
					    poiList.append(poi);
       			}
            }                
            
            rs.close();
            
            System.currentTimeMillis();
        }

		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finally
		{
			if( rs != null )
				try{ rs.close(); }
				catch (Exception ee) {}
		}
			    
	}
	
	
	/**
	 * Selects full rows whose level column falls in the given cell ranges, optionally filtered by
	 * category. Query errors escape to the caller; the result is closed in finally even when
	 * reading fails.
	 */
	public void loadByClusterIndex(ObjectList<Poi> poiList, int index, ObjectList<CellRange> ranges, ObjectList<Integer> typesUsed, boolean compact, PoiSession ps)
	{
	    StringBuilder sb = new StringBuilder();
	
	    appendPointSelect(sb);
	    sb.append(" WHERE ");

		String where1 = QueryUtils.cellRangeCondition("ClusterIndex" + index, ranges);
		sb.append(where1);
	
		if (typesUsed != null)
		{
			sb.append(" AND ");
			String where2 = QueryUtils.inList("Category", typesUsed);
			sb.append(where2);
		}
		
		sb.append(";");
		
		String sql = sb.toString();
	    
	    QueryResult rs = database.query(sql);
	    
	    try
	    {
	        fillPoints(rs, poiList, ps);
	    }
	    finally
	    {
 		    rs.close();
	    }
	}
	
	
	/**
	 * Selects rows inside the bounding box whose value for the given level is above -1, so rows
	 * reset by resetClusterIndexes are left out. The compact flag picks simple or full columns.
	 * The result is closed both on a runtime exception, which is rethrown, and on normal return.
	 */
	public void loadInArea(ObjectList<Poi> poiList, int clusterIndex, BoundingBox area, ObjectList<Integer> typesUsed, boolean compact, PoiSession ps)
	{ 
	    StringBuilder sb = new StringBuilder();
	    
	    if (compact)
	        appendSelectDefault(sb);
	        
	    else
    	    appendPointSelect(sb);
	
	    sb.append(" WHERE ");

		sb.append("(ClusterIndex" +  clusterIndex  + ">-1) AND ");

		String where1 = QueryUtils.boundsCondition("Latitude", "Longitude", area);
		sb.append(where1);
		
		if (typesUsed != null)
		{
			sb.append(" AND ");
			String where2 = QueryUtils.inList("Category", typesUsed);
			sb.append(where2);
		}
		
		sb.append(";");
		String sql = sb.toString();
	    
	    QueryResult rs = database.query(sql);
	    try
	    {
	        fillPoints(rs, poiList, ps);
	    }
	    catch (RuntimeException e)
	    {
	        rs.close();
	        throw e;
	    }
	    
		rs.close();
 	}
	
	
	/**
	 * Appends to the caller's list rather than replacing it, so repeated calls gather results.
	 * Nothing happens when the result or the list is null.
	 */
	public void fillPoints(QueryResult rs, ObjectList<Poi> list, PoiSession ps)
	{
		if (rs==null || list==null)
			return;
		
		System.currentTimeMillis();
	    
	    // result sets with fewer than 20 columns hold the compact column set
	    boolean compact = rs.getColumnCount()<20;
		
		while (rs.next())
		{
    		System.currentTimeMillis();
    		
    		// Both readers return null when a row fails to parse; such a row is skipped and the
    		// loop goes on with the next one.
    		Poi poi = (compact ? readPointCompact(rs) : readPointFull(rs));
    		if (poi == null)
    		    continue;
  			
   			System.currentTimeMillis();

            poi.bindSession(ps);
			list.append(poi);

			System.currentTimeMillis();
		}
		
		System.currentTimeMillis();
	}
	

 	/**
 	 * Creates one index per level named ClusterIndex0 to ClusterIndexN, one on latitude and
 	 * longitude, and one on ParentID. Any failure stops the rest silently, and the transaction is
 	 * still ended in finally.
 	 */
 	public void createIndexes() 
    {
		if (database==null)
			return;
		
        String indexName = "tPointIndexLatitude" + "Longitude" + "Index";

		try
	    {
		    database.beginTransaction();
		    
			for (int i=0; i <= GridMath.maxLevel(); i++)
			{
				String[] cols = new String[]{"ClusterIndex"+i};
				String clusterIndexName = "ClusterIndex" + i;
				
				String sql = QueryUtils.createIndex("tPointIndex", cols, clusterIndexName, true); 
				database.execute(sql);
			}
			 
        	String[] multicols = new String[] {"Latitude", "Longitude"};
  	        String sql2 = QueryUtils.createIndex("tPointIndex", multicols, indexName, true); 
		    database.execute(sql2);

			String[] cols3 = new String[]{"ParentID"};
			indexName = "ParentID";
			String sql3 = QueryUtils.createIndex("tPointIndex", cols3, indexName, true); 
			database.execute(sql3);		    
		}		

	    catch (Exception e)
		{}
		
		finally
		{
		    try
		    {
			    database.endTransaction(true);		            
            }
            catch (Exception e) {}
		}
 	}
 	
 	
 	/**
 	 * Removes every tPointIndex row whose Type column equals the bound value "2"; their phoneme
 	 * rows are not touched.
 	 */
 	public void deleteClusters()
 	{
 		if (database==null)
 		    return;
 		
 		String tablename = "tPointIndex";
 		String where = "Type=?";
		
 		String sql = QueryUtils.deleteStatement(tablename, where);

		database.execute(sql, "2");
 	}
 	
 	
 	public void deletePoint(MapObject poi)
 	{
		// Only stored objects are deleted; one never saved has no row and returns early.
		if (database == null || poi==null || poi.isNew())
		    return;

        String tablename = null;
    	String where = null;

        if (poi.getType()==FeatureType.POINT || poi.getType()==FeatureType.CLUSTER)
        {              
    	    where = "ID=?";
    	    tablename = "tPointIndex";
    	}

        // The same ID condition is then used for the phoneme table, so both the main row and its
        // phoneme row are removed.
        String sql = QueryUtils.deleteStatement(tablename, where);
		
		database.execute(sql, poi.getId().toString());
 		
		sql = QueryUtils.deleteStatement("tPointIndexPhonemes", where);
 		database.execute(sql, poi.getId().toString());
 	}
 	

 	/**
 	 * Drops the per-level and latitude-longitude indexes under the same names createIndexes uses,
 	 * plus tPointIndexNameIndex. Errors are swallowed and the transaction is always ended.
 	 */
 	public void dropIndexes()
 	{
 		if (database==null)
 			return;
 		
 		String index1 = "tPointIndex";
 		index1 += "Latitude"  + "Longitude" + "Index";
 		
 		String index2 = "tPointIndex" + "Name" + "Index";
 		
 		try
 		{
		    database.beginTransaction();

 			for (int i=0; i <= GridMath.maxLevel(); i++)
 				database.execute(QueryUtils.dropObject("ClusterIndex" + i, true));
 			
 			database.execute(QueryUtils.dropObject(index1, true));
 			database.execute(QueryUtils.dropObject(index2, true));
 		}
 		
 		catch (Exception e)
 		{}

		finally
		{
		    try
		    {
			    database.endTransaction(true);
	        }
	        catch (Exception e) {}
		}
 	}
 	
 	
 	
 	/**
 	 * Any failure, including no row for the ID, gives an empty set rather than null.
 	 */
 	public HashSet<UUID> readChildIds(UUID clusterId)
 	{
 		HashSet<UUID> ids;
 		
  		String sql = "SELECT ChildIds FROM tPointIndex" + " WHERE ID=\'" + clusterId + '\'';
  		
		QueryResult rs = null;
		
		try
		{
			rs = database.query(sql);
			rs.next();
            
            ids = QueryUtils.parseIdSet(rs.getBytes(database.lastInsertId()+1));	        			
		}
		
		catch (Exception e)
		{
		    ids = new HashSet<UUID>();
		}
		
		finally
		{
			if( rs != null )
				try{ rs.close(); } 
				catch (Exception ee) {}
		}
		
		return ids;
 	}
 	
 	
	/**
	 * Reads at most the first matching row through readPoints. If nothing can be read, the
	 * exception is printed and null is returned.
	 */
	public MapObject loadPoint(UUID uuid, PoiSession ps)
	{
		if (uuid==null || !isOpen())
    		return null;
    	
   		MapObject poi = null;
    	
    	StringBuilder sb = new StringBuilder();

		appendPointSelect(sb);
		sb.append(" WHERE ");
		sb.append("ID = '" +  uuid.toString() + "';");
        
        QueryResult rs = null;
		
		try
		{
			rs = database.query(sb.toString());
			
			poi = (Poi)readPoints(rs, ps).elementAt(0);
	    	
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		finally
		{
			if( rs != null )
				try{ rs.close(); } 
				catch (Exception ee) {}
		}
		 
		return poi;
	}
	
	
	/**
	 * Runs a phoneme match joined to the point table, reading compact rows. With a center and a
	 * positive max it first searches the whole map, then keeps shrinking a box around the center
	 * while each pass still hits the limit. If the last pass comes back short, it is topped up
	 * from the previous, wider pass.
	 */
	public ObjectList<MapObject> searchPoints(String match, int max, Coordinate center, PoiSession ps)
	{
		ObjectList<MapObject> results = new ObjectList<MapObject>();
		
		// A non-positive max disables both the area narrowing and the LIMIT clause, so exactly one
		// unrestricted pass runs.
		if (max <= 0)
			center = null;

	    if (isOpen())
		{
	            try
	            {
					new ObjectList<Poi>(); 
					double diameter = 360;
					ObjectList<MapObject> old = null;
	    			
					// shrink the search area around the center while the limit is still reached
					do
    				{
 			            StringBuilder sb = new StringBuilder();

 			            appendSelect(sb, "tPointIndexPhonemes JOIN tPointIndex USING(ID)", PoiColumns.SimpleColumns.SIMPLE_COLUMN_NAMES);
	       		        sb.append(" WHERE ");

	                    String where3 = QueryUtils.phonemeMatch("tPointIndexPhonemes");
	        	        sb.append(where3);
	           		    
	           		    // The first pass uses diameter 360 and so adds no box; later passes use
	           		    // 45, then 5.625, and so on.
	           		    if (center != null && diameter < 360)
	              		{
	    		            BoundingBox box = new BoundingBox(center, diameter);
	    		            sb.append(" AND ");
	    		            
	    		            String where4 = QueryUtils.boundsCondition("Latitude", "Longitude", box);
       			            sb.append(where4);
	    		        }
	         		    
	           		    if (max > 0)
	                        sb.append(" LIMIT " + max);
         		    
	           		 	sb.append(";");
	           		 	
	           		 	System.out.println("Search query: " + sb.toString());
	           		 	
	           		 	// The previous pass's results are kept in old before results is cleared
	           		 	// for the new query.
	           		 	old = (ObjectList<MapObject>)results.clone();
	           		 	results.clear();
	           		 	
            			QueryResult rs = database.query(sb.toString(), QueryUtils.phonemePattern(NameMatcher.normalizeName(match)));
        				fillPoints(rs, results.retype(), ps);
        				rs.close();
      				
        				// Dividing by 8 from 360 gives 45, 5.625, 0.703, 0.088 and 0.011, after
        				// which 0.0014 fails the 0.01 test, so at most six passes run.
        				diameter /= 8;
    				}
    				while (results.size() >= max && center != null && diameter > .01);	
    			
    				// Adds entries from the previous pass that are not already in results, in that
    				// pass's order, until max is reached.
    				if (results.size() < max)
    				{
    					Iterator<MapObject> it = old.iterator();
    					
    					while (it.hasNext())
    					{
    						MapObject r = it.next();
    						
    						if (!results.contains(r))
    						{
    							results.append(r);
    							if (results.size() >= max)
    							    break;
    						}
    					}
    				}
    			}
    			
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    	    }
    	
    		return results;
    	}

}
