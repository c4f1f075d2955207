/*
 * Chooses a feature source for a file by its lower-cased suffix and finds a style provider for it.
 * open looks for style files next to the data file and falls back to an empty StyleSheet. It then
 * passes the path, styles and projection to the first factory whose suffix matches, and returns
 * null when none matches. isSupported accepts the listed extensions as well as every factory
 * suffix.
 */
package app.airspace;

import app.geo2.Projection;
import app.io.FileJob;
import app.style2.StyleProvider;
import app.style2.StyleSheet;

public class SourceRegistry {
	/**
	 * isSupported accepts these suffixes, but no entry in FACTORIES matches them, so open returns
	 * null for them.
	 */
	public static final String[] SUPPORTED_EXTENSIONS = { ".pk", ".pk2", ".mbtiles", ".garlenix" };
	
	/**
	 * The entries are searched in order and the first match wins. The OpenAir and ARINC sources do
	 * not receive the projection.
	 */
	private static ExtensionFactory[] FACTORIES = {
		new ExtensionFactory(".ovl") {
			@Override
			public FeatureSource create(StyleProvider sp, String filePath,Projection projectionInfo) throws Exception {
				return new OverlayLoader(sp, filePath, projectionInfo);
			}
		},
		new ExtensionFactory(".oeamtc.xml") {
			@Override
			public FeatureSource create(StyleProvider sp, String filePath,Projection projectionInfo){
				return new OeamtcXmlSource(sp, filePath, projectionInfo);
			}
		},
		new ExtensionFactory(".shp") {
			@Override
			public FeatureSource create(StyleProvider sp, String filePath,Projection projectionInfo) throws Exception {
				return new DbfOverlayLoader(sp, filePath, projectionInfo);
			}
		},
		new ExtensionFactory(".openair") {
			@Override
			public FeatureSource create(StyleProvider sp, String filePath,Projection projectionInfo){
				return new OpenAirSource(sp, filePath);
			}
		},
		new ExtensionFactory(".arinc") {
			@Override
			public FeatureSource create(StyleProvider sp, String filePath,Projection projectionInfo){
				return new ArincSource(sp, filePath);
			}
		},
	};
	
	public static boolean isSupported(String filePath) {
		// Lowercasing makes the check ignore case; for example "Alps.OPENAIR" matches ".openair".
		String name2 = filePath.toLowerCase();
		for(String ext: SUPPORTED_EXTENSIONS) {
			if(name2.endsWith(ext)){
				return true;
			}
		}
		return findFactory(name2) != null;
	}
	
	public static FeatureSource open(String filePath, Projection projectionInfo, boolean tryGZIP)  throws Exception {
		 StyleProvider sp = findStyle(filePath, tryGZIP);
		 
		 if (sp == null) {
			 sp = new StyleSheet();
		 }
		 
		 ExtensionFactory factory = findFactory(filePath);
		 if (factory != null) {
			 return factory.create(sp, filePath, projectionInfo);
		 }
		 
		 return null;
	}
	
	private static ExtensionFactory findFactory(String filePath) {
		for(ExtensionFactory factory: FACTORIES) {
			// Every factory suffix is lower case, so comparing against the lower-cased path
			// matches any letter case.
			if (factory.matchesExtension(filePath.toLowerCase())) {
				return factory;
			}
		}
		
		return null;
	}
	
	private static StyleProvider findStyle(String filePath, boolean tryForGzip) throws Exception {
		//1. option: <name>.style.mf
		String prefix = FileJob.stripExtension(filePath);
		// The search stops at the first candidate that yields a provider; if none does it returns
		// null, which open replaces with an empty StyleSheet.
		StyleProvider sp = loadStyle(prefix + ".style.mf", tryForGzip);
			
		//2. option: <name>.style.kml
	    if(sp == null) {
	    	sp = loadStyle(prefix + ".style.kml", tryForGzip);
	    }
	    
	    //3. option: default.style.mf
	    if(sp == null) {
	    	String path = FileJob.parentPath(filePath);
	    	sp = loadStyle(FileJob.joinPath(path, "default.style.mf"), tryForGzip);
	    	//4. option: default.style.kml
	    	if (sp == null) {
	    		sp = loadStyle(FileJob.joinPath(path, "default.style.kml"), tryForGzip);
	    	}
	    }
	    
	    return sp;
	}
	
	private static StyleProvider loadStyle(String styleFilePath, boolean tryForGzip) throws Exception {
		// Only an existing path ending in .mf, in any letter case, is loaded; any other path
		// yields null.
		if(FileJob.existsSimple(styleFilePath) && styleFilePath.toLowerCase().endsWith (".mf")){
			return new StyleSheet(styleFilePath, tryForGzip);
		}
		
		return null;
	}
	
	/**
	 * Binds one suffix to the construction of its source. matchesExtension is a plain endsWith, so
	 * callers pass a lower-cased path.
	 */
	abstract static class ExtensionFactory {
		private String extension;
		
		public ExtensionFactory(String extension) {
			this.extension = extension;
		}
		
		public abstract FeatureSource create(StyleProvider sp, String filePath,Projection projectionInfo) throws Exception ;
		
		public boolean matchesExtension(String filePath) {
			return filePath.endsWith(extension);
		}
	}
}
