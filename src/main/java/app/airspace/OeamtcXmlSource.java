/*
 * Parses an XML file with SAX when constructed, turning each UserObject element into a Placemark.
 * The Placemark gets its ID, its Name and Type text, and a coordinate from the Point and Elevation
 * attributes. Placemarks are grouped by ID, and after parsing each group becomes one TextFeature
 * with one marker per placemark. The handler callbacks share the current placemark, the coordinate
 * fields and the text buffer, so they rely on SAX delivering start, character and end events in
 * document order. nextFeature then returns the built features one by one and null at the end.
 */
package app.airspace;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.geo2.Coordinate;
import app.geo2.MapMarker;
import app.geo2.Projection;
import app.io.FileJob;
import overlay2.Feature2;
import overlay2.TextFeature;
import app.style2.StyleProvider;
import app.style2.StyleSheet;

public class OeamtcXmlSource extends AbstractFeatureSource{
	private Placemark currentPlacemark;
	/**
	 * Holds the character data seen since the last start tag; it stays null until some text
	 * arrives.
	 */
	private StringBuffer text = null;
	public Vector<Feature2> features = new Vector();
	
    /**
     * These fields hold the coordinate of the current UserObject. They are reset to zero at each
     * UserObject start, so a missing Point or Elevation leaves zero.
     */
    private double latitude;
    private double longitude;
    private double elevation;
    /**
     * Maps each ID to the placemarks with that ID, in arrival order.
     */
    private Hashtable<Long, Vector<Placemark>> placemarksById = new Hashtable();
	private Enumeration<Feature2> iterator;
	/**
	 * Counts placemarks per non-null type; only addPlacemark writes it.
	 */
	private Hashtable<String, Integer> typeCounts = new Hashtable();
	private StyleProvider styles2;
    
	public OeamtcXmlSource(StyleProvider styles, String path, Projection cs){
		super(styles);
		this.styles2 = styles;
		
		new FileJob(path) {
			@Override
			protected void processStreams(InputStream in, OutputStream out,Object context) {
				parseDocument(in);
			}
		}.execute();
	}
	
	private void parseDocument(InputStream in){
		try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Turns off resolution of external general and parameter entities. A factory that
            // rejects these feature names throws, and the exception is swallowed, so parsing
            // continues with the factory's defaults.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // parser does not support these features
            }
            SAXParser        parser  = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {
                @Override
                public void startElement(String uri,
                                         String localName,
                                         String qName,
                                         Attributes attributes) {
         			// A UserObject start resets the coordinate and begins a new placemark. A
         			// missing or non-numeric ID makes Long.valueOf throw NumberFormatException,
         			// which ends the whole parse through rethrow.
         			if (qName.equals("UserObject")) {
         				latitude = 0d;
         				longitude = 0d;
         				elevation = 0;
         				currentPlacemark = new Placemark();
         				currentPlacemark.id = Long.valueOf(attributes.getValue("ID"));
         			}
         			
         			// Point and Elevation attributes are read only inside a UserObject; anywhere
         			// else they are ignored.
         			if(currentPlacemark != null){
         				if(qName.equals("Point")){
             				latitude = Double.valueOf(attributes.getValue("lat"));
             				longitude = Double.valueOf(attributes.getValue("lon"));
         				}else if(qName.equals("Elevation")){
             				elevation = Double.valueOf(attributes.getValue("MSL"));
         				}
         			}
         			// Clearing the buffer at every start tag keeps text from earlier elements out
         			// of Name or Type.
         			text = null;
                }
                
                @Override
                public void endElement(String uri,
                                       String localName,
                                       String name) {
         			// Failures while handling an end tag are printed, and parsing continues. For
         			// example, an empty Name leaves text null, or a Name outside any UserObject
         			// leaves currentPlacemark null; either way the NullPointerException is
         			// reported here.
         			try{
                     if (name.equals("UserObject")) {
                     	if(currentPlacemark != null){
                     		currentPlacemark.location = new Coordinate(latitude, longitude, (float)elevation);
                    			addPlacemark(currentPlacemark);
                     	}
                     	currentPlacemark = null;
                     }else if(name.equals("Name")){
                    	 currentPlacemark.name = text.toString();
                     }else if(name.equals("Type")){
                    	 currentPlacemark.type = text.toString();
                     }
         			}catch(Exception ex){
                     	System.out.println("ERROR: " + ex);
                     	ex.printStackTrace();
                     	System.out.println("curUserObject: " + currentPlacemark);
                     }
                }
                
                @Override
                public void characters(char buf[], int offset, int len) {
                	// SAX may split one text node over several calls, so the pieces are appended.
                	if(text == null)	
                		text = new StringBuffer();
                    String s = new String(buf, offset, len);
                    text.append(s);
                }
           };
           
           parser.parse(in, handler);

           // Features are built only after the whole document is read, because placemarks sharing
           // an ID may be spread through it.
           buildFeatures();
       } catch (Throwable t) {
           throw rethrow(t);
       }		
	}
	
	private void buildFeatures(){
		// Hashtable key order is unspecified, so feature order need not follow document order.
		Enumeration<Long> ids = placemarksById.keys();
		while(ids.hasMoreElements()){
			Long id = ids.nextElement();
			Vector<Placemark> positions = placemarksById.get(id);
			Feature2 feature = buildFeature(positions);
			if(feature != null)
				features.addElement(feature);
		}
	}
	
	/**
	 * Each placemark's location becomes one marker, in group order; a group of one still yields a
	 * single-marker feature.
	 */
	private Feature2 buildFeature(Vector<Placemark> positions) {
		int plength = positions.size();
   	 	if (plength > 0) {
			if(plength == 1){
				System.out.println("Single Point????");
			}
		    MapMarker[] points = new MapMarker[plength];		
		    // Style comes from the first placemark's type, or "default" without one; the feature's
		    // type field gets that placemark's name.
		    String type = positions.elementAt(0).type;

		    for (int i = 0; i < points.length; i++) {
		    	Placemark pm = positions.elementAt(i);
		        points[i] = new MapMarker(pm.location);
		    }

		    TextFeature feature = new TextFeature();
		    // The first placemark's name becomes the feature's type text.
		    feature.type = positions.elementAt(0).name;
		    feature.points = points;

		    feature.style = 
		       StyleSheet.getLineStyle(styles2, type != null ? type : "default");
		    return feature;
      	 }
   	 	return null;
	}

	@Override
	public Feature2 nextFeature() {
		if (iterator == null) {
			iterator = features.elements();
		}

		if (iterator.hasMoreElements()) {
			return iterator.nextElement();
		}

		return null;
	}
	
	/**
	 * Also counts objects per type; objects without a type are stored but not counted, since Hashtable does not accept null keys.
	 */
	protected void addPlacemark(Placemark pm){
		// A repeated ID appends to the existing vector; for example, two UserObjects with ID 5
		// give one feature with two markers.
		Vector<Placemark> positions = placemarksById.get(pm.id);
		if(positions == null){
			positions = new Vector<Placemark>();
			placemarksById.put(pm.id, positions);
		}
		
		String type = pm.type;
		if(type != null){
			Integer typeCount = typeCounts.get(type);
			int tnum = typeCount != null ? typeCount : 0;
			tnum++;
			typeCounts.put(type, tnum);
		}
		
		positions.addElement(pm);
	}

	// rethrows any throwable unchecked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	    
	/**
	 * One parsed UserObject. Name and type stay null when their elements are absent, and toString
	 * leaves out the name.
	 */
	static class Placemark {
		public long id;
		public String name;
		public String type;
		public Coordinate location;

		@Override
		public String toString() {
			return id + " " + location + " " + type;
		}
	}
}
