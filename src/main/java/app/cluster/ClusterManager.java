/*
 * Groups incoming map POIs into clusters on a grid whose cell size equals the cluster distance. It
 * records the outcome in three result maps: current POIs, POIs dropped from the results, and POIs
 * absorbed into clusters. POIs of a type with a positive zoom level are first queued per category;
 * flushPending, run by each getter, keeps the positive-priority ones that lie far enough apart and
 * sends the rest through insertPoi. insertPoi folds CHILD POIs into a nearby earlier child via
 * mergeGrid. Otherwise it adds the POI to the grid, adds it to an existing or fixed cluster, or
 * wraps it with its nearest neighbour in a new PoiCluster. setClusterDistance must run before any
 * POI reaches the grid, since it creates both grids.
 */
package app.cluster;

import app.core.ObjectList;
import app.poi.MapObject;
import app.poi.Poi;
import app.poi.PoiCluster;
import app.poi2.PoiCatalog;
import app.poi3.ResultRanker;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public class ClusterManager
{
    /**
     * Main index holding single POIs and clusters; created by setClusterDistance, so it is null
     * until that call.
     */
    GridIndex grid;
    // grid of child type POIs, used to merge them into nearby POIs
    GridIndex mergeGrid;
    /**
     * Search radius in Manhattan degrees and the cell size of both grids; set only through
     * setClusterDistance.
     */
    double clusterDistance;
    /**
     * These flags hold the values of the latest insertPoi call; flushPending reuses them for every
     * queued POI.
     */
    boolean sameLayerOnly;
    boolean keepOrder;
    boolean debug=false;
    boolean combineTitles= true;
    /**
     * When false, CHILD POIs skip mergeGrid and cluster like any other POI.
     */
    boolean clusterEnabled = false;

    /**
     * Current result set keyed by POI id; filled only while storeResults is true, except in
     * flushPending, which stores spaced-out queued POIs regardless.
     */
    HashMap<UUID,Poi> pois= new HashMap<UUID,Poi>();
    /**
     * POIs that sat in the grid without being in pois and were then absorbed into a new cluster.
     */
    HashMap<UUID,Poi> removedPois= new HashMap<UUID,Poi>();
    /**
     * POIs that became children of a cluster, keyed by their own id.
     */
    HashMap<UUID,Poi> changedPois= new HashMap<UUID,Poi>();
    /**
     * Ids of clusters built here; a grid hit on one of these is treated as a PoiCluster to add
     * children to.
     */
    HashSet<UUID> createdClusterIds= new HashSet<UUID>();
    /**
     * Ids of CLUSTER-type POIs placed by addPoiUnclustered; they accept new children like created
     * clusters.
     */
    HashSet<UUID> fixedPoiIds= new HashSet<UUID>();
    
    ObjectList<Poi> ungroupedPois= new ObjectList<Poi>();
    
    // Pre-clustering: POIs grouped by type ID waiting for pre-clustering
    HashMap<Integer,ObjectList<Poi>> pendingByCategory= new HashMap<Integer,ObjectList<Poi>>();
    
    
    /**
     * When false, clustering still updates the grids but the result maps are left untouched, apart
     * from the flushPending case.
     */
    boolean storeResults=true;

    public ClusterManager()
    {
        debug=false;
    }

    
    /**
     * Appends newTitle to prevTitle with ", " unless prevTitle is already 50 characters or more or
     * the titles are judged alike; "Cafe" and "Bar" give "Cafe, Bar". When nothing is appended the
     * result is prevTitle, or null if prevTitle is null or empty.
     */
    private String mergeTitles(String prevTitle, String newTitle)
    {
        String title=null;
        // TODO: the 50 limit should not be hardcoded but rather calculated by pixel size
        if (prevTitle!=null && prevTitle.length()>0) title=prevTitle;
        
        // differs is false when the titles are equal, or when one starts with "{" and is contained
        // in the other, so such a title is not repeated.
        boolean differs= (prevTitle==null || (!prevTitle.equals(newTitle) &&
                (newTitle==null || !newTitle.startsWith("{") || prevTitle.indexOf(newTitle)<0) && 
                (!prevTitle.startsWith("{")||newTitle==null||newTitle.indexOf(prevTitle)<0))); 
        if (differs && (title==null || title.length()<50) && newTitle!=null && newTitle.length()>0)
        {
            if (title!=null&&title.length()>0) newTitle=title+", "+newTitle;
            if (newTitle!=null && newTitle.length()>50) 
            {
                // Searching from index 47 keeps the cut near the 50-character limit: when a "}"
                // there comes before the next "{o", the text ends right after it so that brace
                // group stays whole; otherwise 47 characters plus "..." make exactly 50.
                int firstobjectpos=newTitle.indexOf("{o",47);
                int firstobjectend=newTitle.indexOf("}",47);
                if (firstobjectpos==-1 && firstobjectend>=0 || (firstobjectpos>-1 && firstobjectend<firstobjectpos)) 
                {
                    
                    newTitle=newTitle.substring(0,firstobjectend+1)+"...";
                }
                else newTitle=newTitle.substring(0,47)+"...";
                title=newTitle;
            }
            else title=newTitle;
        }
        return title;
    }
    
    /**
     * Flush all pending POIs through pre-clustering.
     * Called before returning POIs.
     */
    private void flushPending()
    {
        if (pendingByCategory.size()==0) return;
        
        for (ObjectList<Poi> pending : pendingByCategory.values())
        {
            if (pending.size()==0) continue;
            
           // All entries of one list share a category, so the last one gives the type; insertPoi
           // only queues POIs whose type was found.
           PoiCatalog.PoiType type= PoiCatalog.getInstance().findById(pending.last().getCategory());
            
            // A fresh grid per category, so spacing is only checked among POIs of the same
            // category.
            GridIndex tempGrid= new GridIndex(clusterDistance);
            for (Poi p : pending) p.setPriority(p.getPriority());
            pending.sort(new ResultRanker.PriorityComparator());
            
            ObjectList<Poi> fixedList= new ObjectList<Poi>();
            for (Poi p : pending)
            {
                // After sorting, every POI from here on has priority zero or less. Those POIs are
                // clustered now without claiming space.
                if (p.getPriority()<=0) { insertPoi(p,sameLayerOnly,keepOrder,false); continue; }
                // The spacing radius scales with the type's zoom level: with clusterDistance 0.01
                // and zoom level 3, a POI is kept only if no kept POI lies within distance 0.03.
                // Because this radius exceeds the cell size, the search spans more cells.
                boolean farEnough= (tempGrid.findNearest(p, clusterDistance*type.getZoomLevel())==null);
                if (farEnough)
                {
                    fixedList.add(p);
                    // Kept POIs go straight into the results and the temporary grid, bypassing
                    // insertPoi and the main grid, and are stored even when storeResults is false.
                    pois.put(p.getId(),p);
                    tempGrid.add(p);
                }
                else 
                {
                    // POIs too close to a kept one go through insertPoi with deferrable false, as
                    // non-positive ones do, so they cannot be queued again.
                    insertPoi(p,sameLayerOnly,keepOrder,false);
                }
            }
         
        }
        // Clearing after the loop means a later getter call does no flush work until new POIs are
        // queued.
        pendingByCategory.clear();
    }
    
    /**
     * Same as clusterPoi with keepOrder false.
     */
    public void addPoi(Poi poi,boolean sameLayerOnly)
    {
        clusterPoi(poi,sameLayerOnly,false);
    }

    /**
     * Entry point for incoming POIs. Clusterable POIs are queued for
     * pre-clustering, others are inserted directly.
     */
    public void clusterPoi(Poi poi,boolean sameLayerOnly,boolean keepOrder)
    {
        // deferrable true lets insertPoi queue the POI for flushPending.
        insertPoi(poi, sameLayerOnly, keepOrder, true);
    }
    
    /**
     * Add a POI with a specific display level. POIs whose type priority is above this level
     * are stored but not clustered. Others go through normal clustering.
     */
    public void addPoiByLevel(Poi poi,boolean sameLayerOnly,boolean keepOrder,int level)
    {
        // A type whose priority exceeds level skips clustering: for level 2 and type priority 5
        // the POI goes into the grid and results as is, though later POIs can still find it and
        // merge with it. An unknown type takes the clustering path.
        PoiCatalog.PoiType type=PoiCatalog.getInstance().findById(poi.getCategory());
        if (type!=null && level < type.getPriority())
        {
            grid.add(poi);
            if (storeResults) 
            { 
                pois.put(poi.getId(),poi); 
                if (debug) System.out.println("> add poi "+poi); 
            }
            return;
        }
        clusterPoi(poi,sameLayerOnly,keepOrder);
    }
    
    /**
     * Direct POI insertion - the actual clustering logic.
     * @param deferrable if true, POI may be queued for pre-clustering
     */
    public void insertPoi(Poi poi,boolean sameLayerOnly,boolean keepOrder,boolean deferrable)
    {
        // Saved for flushPending, which reruns insertPoi on queued POIs with these latest flags.
        this.sameLayerOnly=sameLayerOnly;
        this.keepOrder=keepOrder;
        
        // Queue for pre-clustering if clusterable
        if (deferrable && poi.getType()!=MapObject.FeatureType.CLUSTER)
        {
            PoiCatalog.PoiType type=PoiCatalog.getInstance().findById(poi.getCategory());
            // Only types with a positive zoom level are queued, keyed by category; nothing more
            // happens to such a POI until a getter flushes the queue.
            if (type!=null && type.getZoomLevel()>0)
            {
                ObjectList<Poi> list=pendingByCategory.get(poi.getCategory());
                if (list==null) { list=new ObjectList<Poi>(); pendingByCategory.put(poi.getCategory(),list); }
                list.add(poi);
                return;
            }
        }
        
        if (isClusterEnabled() && poi.getType()==MapObject.FeatureType.CHILD) // child type
        {
            // is child close to parent -> do not add to grid but to changed poi list
            Poi poi2=mergeGrid.findNearestFiltered(poi,clusterDistance,false);
            // mergeGrid holds only CHILD POIs added below, so poi2 is an earlier child found
            // without the layer filter; it must also pass isNearby before the new child is folded
            // into it.
            if (poi2!=null && poi2.isNearby(poi))
            {
                boolean updateStatus = false;
                // found a poi close to this one
                
                // update details if new poi has more
                if (textLength(poi.details())>textLength(poi2.details()))
                {
                    poi2.setDetails(poi.details());
                    updateStatus=true;
                }
                
                // if poi2 is ground and poi is air give it a higher elevation value
                if (poi2.getLocation().getCoordinate().getAltitude()<=0 && poi.getLocation().getCoordinate().getAltitude()>0)
                {                   
                   updateStatus=true;
                   poi2.getLocation().getCoordinate().setAltitude(poi.getLocation().getCoordinate().getAltitude());
                }
                // poi2 is put back into the results only when a field changed and it is not
                // already there.
                if (updateStatus && !pois.containsKey(poi2.getId())) pois.put(poi2.getId(), poi2);
                
                // The folded child is handed to its source's writer and never enters either grid;
                // any exception there is caught and ignored.
                try
                {
                    // add to linked POI layer
                    poi.getSource().getWriter().insert(poi);
                } catch (Exception ex)
                {
                }
                return;
            } else
                mergeGrid.add(poi);
        } 
        // Nearest grid entry within clusterDistance, limited to the same category when
        // sameLayerOnly is set; the search skips poi itself by reference, not by id.
        Poi poi2=grid.findNearestFiltered(poi,clusterDistance,sameLayerOnly);
        if (poi2==null) // new poi should be added
        {   
            grid.add(poi);
            if (storeResults) 
            { 
                pois.put(poi.getId(),poi); 
                if (debug) System.out.println("> add poi "+poi); 
            }
        } else if (createdClusterIds.contains(poi2.getId()) || fixedPoiIds.contains(poi2.getId())) // poi in grid is a poi cluster or a fixed poi
        {
            // poi2 should be a poi cluster for the found poi
            PoiCluster cluster=(PoiCluster)poi2;
            // A POI whose id is already among the cluster's children is not added again; only a
            // CLUSTER-type POI updates the child count from its total.
            if (cluster.getChildIds().contains(poi.getId())) // an existing poi
            {
                if (poi.getType()==MapObject.FeatureType.CLUSTER)
                {    
                    cluster.setChildCount(((PoiCluster)poi).getTotalChildren());
                    if (storeResults) 
                    {
                        if (!pois.containsKey(cluster.getId())) pois.put(cluster.getId(),cluster);
                        if (debug) { System.out.println("> update child count of existing grid cluster "+cluster); System.out.println("  - added grid cluster to changed pois"); cluster.dump(); System.out.println();}
                    }
                }
            } else // add new child to existing cluster
            {
              // The title is only extended while it is under 50 characters; a null title stays
              // null.
              if (combineTitles && (cluster.getTitle()!=null)&& cluster.getTitle().length()<50) cluster.setTitle(mergeTitles(cluster.getTitle(), poi.getTitle()));
              cluster.addChild(poi,keepOrder);
              if (storeResults)
              {
                  // The cluster is reported as a current POI and the newly absorbed POI as
                  // changed; the grid is not touched.
                  pois.put(cluster.getId(),cluster);
                  changedPois.put(poi.getId(),poi);
                  if (debug) {System.out.println("> merge into existing cluster: new poi "+poi+"\n  into existing grid cluster "+cluster); System.out.println("  - added grid cluster to changed pois"); cluster.dump(); System.out.println();}
              }
            }    
        } else if (!poi.getId().equals(poi2.getId()))
        {
            // there already is a poi - grid limits too close - merge poi and poi2
            PoiCluster cluster=new PoiCluster();
            // Both POIs become children of a new cluster that replaces poi2 in the grid. If the
            // ids match, poi2 is another object for the same POI and nothing is done.
            cluster.addChild(poi2,keepOrder);
            cluster.addChild(poi,keepOrder);
            // poi2 leaves the grid before the cluster enters, so the pair has one grid entry;
            // removal finds poi2 only while its coordinate is unchanged since it was added.
            grid.remove(poi2);
            grid.add(cluster);
            if (combineTitles) cluster.setTitle(mergeTitles(poi2.getTitle(), poi.getTitle()));
            // Recording the id lets the next nearby POI join this cluster instead of starting
            // another.
            createdClusterIds.add(cluster.getId());
            if (storeResults)
            {
                pois.put(cluster.getId(),cluster);
                // If poi2 was in the results it is taken out and listed as changed; if not, for
                // example because addPoiUnclustered placed it or the results were cleared, it goes
                // to removedPois.
                if (pois.remove(poi2.getId())==null) removedPois.put(poi2.getId(),poi2); else changedPois.put(poi2.getId(),poi2);
                changedPois.put(poi.getId(),poi);
                if (debug) {System.out.println("> create new poi cluster: new poi "+poi+"\n  with existing grid poi "+poi2); System.out.println("  - added poi cluster to changed pois"); System.out.println("  - added grid poi to merged pois");  cluster.dump(); System.out.println();}
            }
        }
    }

    /**
     * Puts the POI in the grid without a search and without adding it to the results. A
     * CLUSTER-type POI is marked fixed so later POIs join it as children; any other type can later
     * be wrapped into a new cluster and land in removedPois.
     */
    public void addPoiUnclustered(Poi poi)
    {
        grid.add(poi);
        if (poi.getType()==MapObject.FeatureType.CLUSTER) fixedPoiIds.add(poi.getId());
        if (debug) {System.out.println("> adding poi without cluster check: "+poi);}
    }

    /**
     * Passes priority as the level to addPoiByLevel for each POI; a null iterable is ignored.
     */
    public void addPois(Iterable<Poi> pois,boolean sameLayerOnly,boolean keepOrder,int priority)
    {
        if (pois!=null) for (Poi poi:pois)
        {
            addPoiByLevel(poi,sameLayerOnly,keepOrder,priority);
        }
    }

    /**
     * A null iterable is ignored; each POI goes through addPoiUnclustered.
     */
    public void addPoisUnclustered(Iterable<Poi> pois)
    {
        if (pois!=null) for (Poi poi:pois)
        {
            addPoiUnclustered(poi);
        }
    }

    /**
     * Return all final POIs (clusters + single). Flushes pending POIs first.
     */
    public Collection<Poi> getPois()
    {
        // Queued POIs must be flushed first or they would be missing; the returned values view
        // reflects later changes to pois.
        flushPending();
        return pois.values();
    }
    
    public ObjectList<Poi> getGridPois()
    {
        flushPending();
        // Returns null before setClusterDistance has created the grid; otherwise returns a list
        // from the grid's spare pool filled with all grid entries.
        if (grid!=null) return grid.getAll(); else return null;
    }
    
    public boolean isClusterEnabled()
    {
        return clusterEnabled;
    }

    public Collection<Poi> getRemovedPois()
    {
        // Flushing can add entries here, since merging queued POIs may move grid POIs into
        // removedPois.
        flushPending();
        return removedPois.values();
    }

    int textLength(String s)
    {
        // Null counts as length 0, so details comparisons accept missing text.
        return s==null?0:s.length();        
    }
    
    public void setClusterEnabled(boolean enabled)
    {
        clusterEnabled=enabled;
    }

    public void setStoreResults(boolean storeResults)
    {
        // Changing the mode empties all three result maps but keeps the grids and cluster ids, so
        // later merges into existing clusters still work.
        this.storeResults=storeResults;
        pois.clear();
        removedPois.clear();
        changedPois.clear();
    }

    public void setClusterDistance(double clusterDistance)
    {
        // Entries are not re-bucketed, so the grid is emptied before its cell size changes; its
        // cell lists go to the spare pool for reuse.
        if (grid!=null) 
        {
            grid.clear(); 
            grid.setCellSize(clusterDistance); 
            this.clusterDistance=clusterDistance;
        }
        else 
        {
            this.clusterDistance=clusterDistance;
            grid=new GridIndex(clusterDistance);
        }
        if (mergeGrid!=null) 
        { 
            mergeGrid.clear(); 
            mergeGrid.setCellSize(clusterDistance); 
        }
        else 
        { 
            mergeGrid=new GridIndex(clusterDistance);
        }
        // Every result and bookkeeping set is reset with the grids; pendingByCategory is kept, so
        // queued POIs are later flushed against the new distance.
        pois.clear();
        removedPois.clear();
        changedPois.clear();
        createdClusterIds.clear();
        fixedPoiIds.clear();
        ungroupedPois.clearFast();
    }

}
