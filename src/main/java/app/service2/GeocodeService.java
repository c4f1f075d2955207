/*
 * Reverse-geocodes a coordinate by fetching an XML response through a FileJob and parsing it with
 * SAX into Place results. geocodeInto builds the request address and runs the job, whose stream
 * callback hands the input to parseResponse; its handler fills GeocodeResult objects and appends
 * the complete ones to the caller's GeocodeResults. The parsing state lives in instance fields of
 * the service rather than in the handler, and nothing resets it between responses. geocode wraps
 * geocodeInto and returns the collected results as an array.
 */
package app.service2;

import app.core2.AppRoot;
import app.geo2.Coordinate;
import app.io.FileJob;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GeocodeService implements Geocoder {
	
	public static class GeocodeResult implements Place {
		
		public Coordinate location;
		public String country;
		public String city;
		public String formattedAddress;
		
		@Override
		public String getName () {
			// Joins formattedAddress and a non-empty city with one space: "Main St 1" and
			// "Springfield" give "Main St 1 Springfield", while a null or empty city gives the
			// address alone.
			StringBuffer name = new StringBuffer();
			name.append(formattedAddress);
			if (city != null && city.length() > 0) {
				if (name.length() > 0) {
					name.append(" ");
				}
				name.append(city);
			}
			return name.toString();
		}
		
		@Override
		public String toString () {
			return getName() + " " + location.toString();
		}
		
	}
	
	public static class GeocodeResults extends Vector<Place> {

		/**
		 * Copies the elements in order into a new array; an empty vector gives an empty array.
		 */
		public Place[] toPlaceArray() {
			int len = size();
			Place[] results = new Place[len];
			for (int i = 0; i < len; i++) {
				results[i] = elementAt(i);
			}
			return results;
		}
		
	}
	
	/**
	 * Collects one address_component element while parsing; its shortName and isCountry decide the
	 * result's country.
	 */
	static class AddressComponent {
		public String longName;
		public String shortName;
		public boolean isCountry;
	}
	
	/**
	 * Replaced on each start tag, so at an end tag it holds the characters since the last start
	 * tag, which is the element's own text when it has no children.
	 */
	private StringBuffer text;
	private GeocodeResult currentResult;
	private AddressComponent currentComponent;
	/**
	 * True between the location start and end tags; lat and lng keep their last values, which
	 * carry over into the next location if it lacks them.
	 */
	private boolean inLocation;
	private double lat;
	private double lng;
	
	public GeocodeService () {
	
	}

	private void parseResponse (InputStream input, final String[] types, final GeocodeResults results) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities of the response
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignore) {
				// parser does not support these features
			}
			SAXParser saxParser = factory.newSAXParser();

			saxParser.parse(input, new DefaultHandler(){

				public void characters (char[] ch, int start, int length) {
					// Character data for one element may arrive in several calls, so it is
					// appended; text is created here if characters come before any start tag.
					if (text == null) {
						text = new StringBuffer();
					}
					text.append(new String(ch, start, length));
				}
				
				public void endElement (String uri, String localName, String qName) {
					if (qName.equals("formatted_address")) {
						if (currentResult != null) {
							currentResult.formattedAddress = text.toString();
						}
					} else if (qName.equals("location")) {
						inLocation = false;
						if (currentResult != null) {
							// The coordinate is built when location closes, from the lat and lng
							// read inside it, with 0 as third argument.
							currentResult.location = new Coordinate(lat, lng, 0);
						}
					} else if (qName.equals("lat")) {
						if (inLocation) {
							// lat and lng elements outside location are ignored; malformed text
							// throws NumberFormatException, which ends the whole parse.
							lat = Double.valueOf(text.toString());
						}
					} else if (qName.equals("lng")) {
						if (inLocation) {
							lng = Double.valueOf(text.toString());
						}
					} else if (qName.equals("result")) {
						// A result is kept only with a location and a non-empty address, and only
						// if matchesTypes accepts its country.
						if (currentResult != null && currentResult.location != null && currentResult.formattedAddress != null && currentResult.formattedAddress.length() > 0) {
							if (matchesTypes(types, currentResult.country)) {
								results.addElement(currentResult);
							}
						}
					}
					// The country is copied when address_component closes. Example: a component
					// with short_name FR and a type element reading country gives the result
					// country FR.
					if (currentComponent != null) {
						if (qName.equals("long_name")) {
							currentComponent.longName = text.toString();
						} else if (qName.equals("short_name")) {
							currentComponent.shortName = text.toString();
						} else if (qName.equals("type")) {
							if (text.toString().equals("country")) {
								currentComponent.isCountry = true;
							}
						} else if (qName.equals("address_component")) {
							if (currentResult != null) {
								if (currentComponent.isCountry) {
									currentResult.country = currentComponent.shortName;
								}
							}
						}
					}
				}
				public void startElement (String uri, String localName, String qName, Attributes attributes) {
					text = new StringBuffer();
					if (qName.equals("result")) {
						// Each result tag starts a new object, so one already added to results is
						// not changed later.
						currentResult = new GeocodeResult();
					} else if (qName.equals("location")) {
						inLocation = true;
					} else if (qName.equals("address_component")) {
						currentComponent = new AddressComponent();
					}
				}
			});

		} catch (Throwable err) {
			// Any failure of the parser or handler is rethrown as it is, without wrapping.
			throw sneakyThrow(err);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and erased, so the compiler does not require
		// the checked exception to be declared; the method never returns, and the caller's throw
		// statement keeps flow analysis satisfied.
		throw (T) thrown;
	}
	
	private boolean matchesTypes (String[] types, String country) {
		// A null list or an unknown country accepts the result; otherwise the country must equal
		// an entry ignoring case, so types {"fr"} accept FR.
		if (types == null) {
			return true;
		}
		if (country == null) {
			return true;
		}
		for (int i = 0; i < types.length; i++) {
			if (types[i].equalsIgnoreCase(country)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Place[] geocode (Coordinate location) {
		// Returns whatever the job has added by the time execute returns.
		GeocodeResults results = new GeocodeResults();
		geocodeInto(location, results);
		return results.toPlaceArray();
	}
	
	public void geocodeInto (Coordinate location, final GeocodeResults results) {
		// The setting "geocodeUrl" points the program at another geocoder.
		String url = AppRoot.getInstance().getPropertyOr("geocodeUrl", "https://maps.googleapis.com/maps/api/geocode/xml?key=API_KEY_PLACEHOLDER&latlng=") + location.getLatitude() + "," + location.getLongitude() + "&sensor=false";
		// The request address ends with the latitude and longitude joined by a comma;
		// parseResponse gets null types, so no country filter applies here.
		new FileJob(url){
			@Override
			protected void processStreams (InputStream input,
					OutputStream output, Object param) {
				parseResponse(input, null, results);
			}
		}.execute();
	}

}
