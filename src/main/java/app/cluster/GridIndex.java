/*
 * Buckets POIs into square cells keyed by column and row, so nearest-neighbour searches only scan
 * cells that can lie within the search distance. findNearestFiltered builds a CellRange around the
 * query point, walks it cell by cell and keeps the closest POI. add and remove both locate a POI's
 * cell from its current coordinate. clear pools emptied cell lists in spareLists, and obtainList
 * hands them out again, including to getAll.
 */
package app.cluster;

import app.core.ObjectList;
import app.geo2.Coordinate;
import app.geo2.GridDegrees;
import app.poi.MapObject;
import app.poi.Poi;

import java.util.HashMap;

/**
 * Grid index with cells over projected coordinates.
 * Distances are Manhattan distances (lat_diff + lon_diff).
 */
public class GridIndex
{
    /**
     * Only cells that have received a POI have a list; a list can stay in the map empty after
     * remove.
     */
    HashMap<CellKey,ObjectList<Poi>> cells;
    double cellSize; // value in projected degree coordinates
    
    /**
     * Cleared lists waiting to be reused by obtainList.
     */
    ObjectList<ObjectList<Poi>> spareLists= new ObjectList<ObjectList<Poi>>();

    GridIndex(double maxDistance)
    {
        this(maxDistance,null);
    }

    GridIndex(double maxDistance, ObjectList<Poi> pois)
    {
        // The search distance doubles as cell size, so a search of that distance spans only a few
        // cells.
        cellSize=maxDistance;
        cells=new HashMap<CellKey,ObjectList<Poi>>();
        if (pois!=null) 
            for (Poi poi : pois)
                add(poi);
    }

    /**
     * column comes from projected latitude and row from projected longitude; with cellSize 0.5 a
     * projected latitude of 10.3 gives column 20. Negative indices are clamped to 0, so all points
     * below zero share the first column or row.
     */
    private CellKey cellOf(double lat, double lon)
    {
        CellKey key=new CellKey();
        double plat=GridDegrees.projectLatitude(lat);
        double plon=GridDegrees.projectLongitude(lon);
        key.column=(int)Math.floor(plat/cellSize);
        key.row=(int)Math.floor(plon/cellSize);
        if (key.column<0) key.column=0;
        if (key.row<0) key.row=0;
        return key;
    }

    /**
     * maxDistance is added in raw degrees before projecting. cols counts cells along the row axis
     * and rows along the column axis, each capped at 360 or 180 and widened by one, so a span not
     * aligned to cell edges is still covered. A null coordinate leaves origin null.
     */
    private CellRange cellRange(Coordinate coordinate,double maxDistance)
    {
        CellRange range=new CellRange();
        if (coordinate!=null)
        {
        double lat1=GridDegrees.projectLatitude(coordinate.getLatitude()-maxDistance);
        double lat2=GridDegrees.projectLatitude(coordinate.getLatitude()+maxDistance);

        double lon1=GridDegrees.projectLongitude(coordinate.getLongitude()-maxDistance);
        double lon2=GridDegrees.projectLongitude(coordinate.getLongitude()+maxDistance);
        
        range.origin=cellOf(coordinate.getLatitude()-maxDistance,coordinate.getLongitude()-maxDistance);

        // precalculate field size in rows and columns
        range.cols=(int)(Math.ceil(Math.min(360,lon2-lon1)/cellSize))+1;
        range.rows=(int)(Math.ceil(Math.min(180,lat2-lat1)/cellSize))+1;
        }
        return range;
    }

    /**
     * Linear scan without the grid: ignores entries with poi1's id, optionally requires the same
     * category, and returns the closest within maxDistance, the first one winning a tie. Null
     * inputs give null.
     */
    public static Poi findNearestOf(Poi poi1,Iterable<Poi> pois,double maxDistance,boolean useLayer)
    {
        Double mindist= Double.MAX_VALUE;
        Poi minPoi=null;
        if (poi1!=null && pois!=null)
        {
            for (Poi poi2:pois)
            {
                if (!poi1.getId().equals(poi2.getId()) && (!useLayer||poi1.getCategory()==poi2.getCategory()))
                {
                    double newdist=manhattanDistance( poi1.getLocation().getCoordinate(),poi2.getLocation().getCoordinate());
                    if (newdist<mindist && newdist<=maxDistance)
                    {
                        minPoi=poi2;
                        mindist=newdist;
                    }
                }
            }
        }
        return minPoi;
    }
    
    /**
     * Takes the first pooled list or a new one; the caller owns the list it gets.
     */
    private ObjectList<Poi> obtainList()
    {
        ObjectList<Poi> list;
        if (spareLists.size()>0)
        {
            list=spareLists.elementAt(0);
            spareLists.removeAt(0);
        }
        else
            list=new ObjectList<Poi>();
        return list;
    }
    
    public static double manhattanDistance(Coordinate coord1, Coordinate coord2)
   {
       return Math.abs(coord1.getLatitude()-coord2.getLatitude())+Math.abs(coord1.getLongitude()-coord2.getLongitude());
   }

    /**
     * The POI is bucketed by its coordinate at this moment; if that coordinate later changes,
     * remove will look in the wrong cell.
     */
    public void add(Poi poi)
    {
        CellKey key=cellOf(poi.getLocation().getCoordinate().getLatitude(), poi.getLocation().getCoordinate().getLongitude());
        ObjectList<Poi> list=cells.get(key);
        if (list==null) 
        { 
            list=obtainList(); 
            cells.put(key,list); 
        }
        list.append(poi);
    }

    /**
     * The result list comes from the pool and follows hash-map order, not insertion order.
     */
    public ObjectList<Poi> getAll()
    {
        ObjectList<Poi> list=obtainList();
        for (ObjectList<Poi> sublist:cells.values())
            for (Poi poi:sublist)
                list.append(poi);
        return list;
    }

    MapObject findNearest(Poi poi1,double maxDistance)
    {
        return findNearestFiltered(poi1,maxDistance,false);
    }
    
    /**
     * Visits every cell of the range and keeps only a strictly closer POI within maxDistance, so
     * ties keep the first found. poi1 is skipped by reference, so another object with its id can
     * be returned.
     */
    Poi findNearestFiltered(Poi poi1,double maxDistance, boolean sameLayerCheck)
    {
        Poi minPoi=null;
        if (poi1!=null)
        {
            double minDistance=Double.MAX_VALUE; 
            Coordinate coordinate=poi1.getLocation().getCoordinate();
            CellRange cellRange=cellRange(coordinate,maxDistance);
            while(cellRange.advance())
            {
                ObjectList<Poi> list=cells.get(cellRange.getCurrent());
                if (list!=null)
                {
                    for (Poi poi2:list)
                    {
                        if (poi1!=poi2 && (!sameLayerCheck||poi1.getCategory()==poi2.getCategory()))
                        {
                            double newdist=manhattanDistance(coordinate, poi2.getLocation().getCoordinate());
                            if (newdist<minDistance && newdist<=maxDistance)
                            {
                                minPoi=poi2;
                                minDistance=newdist;
                            }
                        }
                    }
                }
            }
        }
        return minPoi;
    }

    public void clear()
    {
        // Lists are emptied and pooled rather than dropped, so later adds and getAll can reuse
        // them.
        for (ObjectList<Poi> list:cells.values())
        {
            if (list!=null)
            {
                list.clearFast();
                spareLists.append(list);
            }
        }
        cells.clear();
    }

    public void remove(Poi poi)
    {
        CellKey key=cellOf(poi.getLocation().getCoordinate().getLatitude(),poi.getLocation().getCoordinate().getLongitude());
        ObjectList<Poi> list=cells.get(key);
        if (list!=null)
        {
            list.removeObject(poi); 
        }
    }

    /**
     * Existing entries keep their old cells; ClusterManager clears the grid before calling this.
     */
    public void setCellSize(double clusterDistance)
    {
        this.cellSize=clusterDistance;       
    }

    /**
     * Hash is column XOR row, so (3,5) and (5,3) share hash 6 while equals still tells them apart;
     * equals assumes a CellKey argument.
     */
    private static class CellKey
    {
        public int column,row;

        public CellKey() { }

        public CellKey(int x, int y) { column=x;row=y; }

        @Override
        public boolean equals (Object other)
        {
            CellKey key2=(CellKey)other;
            return column==key2.column && row==key2.row;
        }

        @Override
        public int hashCode()
        {
            return column^row;
        }
    }

    // iterates over all cells of a range, row by row starting at origin
    private class CellRange
    {
        /**
         * origin is the lower corner cell; cols is the number of steps along row and rows the
         * number of steps along column.
         */
        public CellKey origin;
        public int rows,cols;
        private CellKey current;
        private int col=-1,row=-1;

        public CellKey getCurrent() { return current; }

        /**
         * The first call starts at origin; each later call steps current.row until cols cells are
         * done, then resets it and moves one column on, ending after rows columns. With cols 2 and
         * rows 2 it yields (c,r), (c,r+1), (c+1,r), (c+1,r+1) and returns false on the fifth call.
         * current is one mutable key reused across calls.
         */
        public boolean advance()
        {
            boolean next=true;
            if (col==-1)
            {
                col=cols;
                row=rows;
                current=new CellKey(origin.column,origin.row);
            } else
            {                
                if (--col>0) 
                    current.row++;
                else
                {
                    col=cols; row--;
                    current.row=origin.row;
                    current.column++;

                    if (row<=0) next=false;
                }


            }
            return next;
        }
    }
}
