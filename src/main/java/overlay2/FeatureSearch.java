package overlay2;

import app.core.Comparison;
import app.core.ObjectList;
import app.geo2.Coordinate;
import app.geom.Point2d;

public class FeatureSearch {
    private OverlaySource source;

    /**
     * Indexes level 3 only, with deduplication on; searches query that level.
     */
    public static FeatureGrid.Config defaultConfig= new FeatureGrid.Config(
    		true,new FeatureGrid.ZoomRange(3, 3));

    public FeatureSearch(OverlaySource source)
    {
    	this.source= source;
    }


    /**
     * Clears dest, then fills it with height ranges containing the position, lowest minimum height
     * first.
     */
    public void collectFeatures(Coordinate position, ObjectList<HeightRange> dest) {
        int level= defaultConfig.getLimits().getMinZoom();
        dest.clear();
        // A zero-size box around the single position.
        Cell[] cells= this.source.getCells(level, position.getLatitude(), position.getLatitude(), 
        								position.getLongitude(), position.getLongitude());
        
        if (cells != null) {
            Point2d worldPoint = new Point2d(position.getLongitude(), position.getLatitude());

            for (int i = 0; i < cells.length; i++  ) {
                Cell cell = cells[i];
                if( cell != null ){
                	// NOTE: Even with a Set, where each feature should only appear once, there's a risk different
                	// features in different cells may refer to same area (i.e. if the cell sizes change).
                	ObjectList features = cell.features;
                	// A range found in several cells is added once per cell unless the cells were
                	// deduplicated.
                	for (int f = 0; f < features.size(); f++) {
                		Feature2 feat = (Feature2) features.elementAt(f);
                		if( feat instanceof HeightRange ){
                			HeightRange hr = (HeightRange)feat;
                			if( hr.appliesTo(worldPoint) ){
                				dest.add( hr );
                			}
                		}
                	}
                }
            } // for cells	            
            
            // Sort so it's lowest at the start
            dest.sort( new Comparison(){
            
            		@Override
            		public int compare(Object obj1, Object obj2) {
            			HeightRange hr1 = (HeightRange) obj1;
            			HeightRange hr2 = (HeightRange) obj2;
            			// Subtraction stays in range because parsed heights are small; UNLTD is
            			// 1000000.
            			return hr1.getMinHeight() - hr2.getMinHeight();
            		}
            	} );
        }
    }
    
}
