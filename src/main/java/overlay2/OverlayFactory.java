/*
 * Opens each named file through SourceRegistry and sorts the results. Sources that already are
 * OverlaySources are used directly, and all the others are pooled into a single FeatureGrid built
 * with the given config. Exactly one overlay source must result, or an exception is thrown.
 */
package overlay2;

import app.airspace.FeatureSource;
import app.airspace.SourceRegistry;
import app.core.ObjectList;
import app.geo2.Projection;

/**
 * Use these service methods for now.
 */
public class OverlayFactory {

	/**
	 * @param fileNames Key, table name typically..
	 */
	public static OverlaySource createOverlay(String[] fileNames, FeatureGrid.Config overlayCfg) throws Exception {
		ObjectList overlaySources= new ObjectList();
		ObjectList allFeatureSources= new ObjectList();
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			int projectionMode = Projection.START;
			Projection alongPath=null;
			boolean forPost=false;
			FeatureSource fsl= SourceRegistry.open(fileName, alongPath, forPost);
			// A null reader stops the whole call with an exception naming the file.
			if (fsl == null)
				throw new Exception("Creating overlay reader for file \"" + fileName + "\" failed!");
			
			if( fsl instanceof OverlaySource )
				overlaySources.append(fsl);
			else
				allFeatureSources.append(fsl);
		}
		
		if( allFeatureSources.size() > 0 ) {
			FeatureSource[] all= (FeatureSource[])allFeatureSources.toArray( new FeatureSource[allFeatureSources.size()] );
			// One grid covers all plain sources and is appended after any direct overlay sources.
			FeatureGrid renderer= new FeatureGrid(all,overlayCfg);
			overlaySources.append(renderer);
		}
		
		// One overlay-capable file plus one plain file yields two sources and throws, and an empty
		// name array yields none and throws too.
		if( overlaySources.size() != 1 )
			throw new Exception("Multi overlay sources need to be implemented!");
		
		OverlaySource result= (OverlaySource)overlaySources.elementAt(0);
		return result;
	}
}
