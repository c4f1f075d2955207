package app.geo;

import app.core.AppLog;
import app.core.DateUtil;
import app.core.DelimitedTokenizer;
import app.core.ExecutorId;
import app.core.TaskExecutor;
import app.core2.AppRoot;
import app.state.ToggleState;
import location.LocationDriver;
import location.GeoPoint;
import location.LocationData;
import location.LocationListener2;
import location.ProviderCriteria;
import location.ProviderOptions;
import app.geo2.Coordinate;
import app.geo2.GpsFix;
import app.geo2.TextHolder;
import app.nmea.NmeaReader;
import app.nmea.NmeaSentence;

import java.util.Date;

import shared.onyx.lang.StringTable;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.AppContext;

public class GpsTracker extends LocationProvider implements Runnable {

	private boolean trackAltitude;

	private LocationDriver provider;
	private LocationListener2 providerListener;
	private boolean useProviderState;
	private ToggleState gpsProvider;

	private boolean compassPreferred;
	private boolean wasActive = false;
	private boolean reportCourse;
	public int retryCount;
	private int state = 3;
	private int lastState2;
	private final NmeaReader nmeaParser;
	private GpsFix lastLocation;
	private GeoPoint lastGeoPoint;
	private static boolean showAlert = true;
	private int noFixCount;
	public static final int STATE_OFF = 0;
	
	
	public GpsTracker() {
		nmeaParser = new NmeaReader();
		reportCourse = System.getProperty("com.sonyericsson.imei")==null;
	}

	/**
	 * Builds a location object out of the current GPS location data.
	 */
	private GpsFix buildLocation(final LocationData locationData) {
		final GeoPoint tempGeoPoint = locationData.toGeoLocation();
		final Integer pressureAltitude = locationData.getPressureAltitude();
		final TextHolder source = new TextHolder();
		final double lat = tempGeoPoint.getLatitude();
		final double lon = tempGeoPoint.getLongitude();
		// Points within 0.0001 degree of zero on either axis are dropped: null is returned and
		// lastGeoPoint keeps its previous value.
		if (isNearZero(lat) || isNearZero(lon))
			return null;
		final int fixType = locationData.getFixType();
		final Coordinate coord = new Coordinate(tempGeoPoint.getLatitude(),
					tempGeoPoint.getLongitude(), tempGeoPoint.getAltitude());
		// Without reportCourse the value is always -1, which mergeFix then ignores because it is
		// not above 0.
		final float course = reportCourse ? locationData.getBearingCompat() : -1;
		final float speed = locationData.getSpeed();
		final long time = locationData.getTime();
		final float geoAccuracy = tempGeoPoint.getHorizontalAccuracy();
		final float geoVerticalAccuracy = tempGeoPoint.getVerticalAccuracy();
		// A NaN accuracy becomes 0, which getStatus treats as having no accuracy at all.
		final float accuracy = Float.isNaN(geoAccuracy) ? 0.0f : geoAccuracy;
		final float verticalAccuracy = !Float.isNaN(geoVerticalAccuracy) ? geoVerticalAccuracy : 0.0f;
		lastGeoPoint = tempGeoPoint;
		final int flags = locationData.getFixType();
		return new GpsFix() {

			@Override
			public long getTime() {
				return time;
			}

			@Override
			public Coordinate getLocation() {
				return coord;
			}
			
			@Override
			public float getBearing() {
				return course;
			}

			@Override
			public float getAccuracy() {
				return accuracy;
			}

			@Override
			public float getVerticalAccuracy() {
				return verticalAccuracy;
			}

			@Override
			public float getSpeed() {
				return speed;
			}
			
			@Override
			public int getFixType() {
				return fixType;
			}
			
			@Override
			public int getStatus() {
				// Grades fix quality from accuracy and fixType. It returns -1 (0xFFFFFFFF)
				// whenever the tracker state is not 1. For example, an accuracy of 120 with
				// fixType 4 gives 3, and with fixType 2 it gives 1.
				final boolean hasAccuracy = accuracy > 0.0f;
				if (fixType != 0xFFFFFFFF) {
					if (state == 1) {
						if (hasAccuracy && accuracy < 50 && fixType > 4)
							return 4;
						if (hasAccuracy && accuracy < 150 && fixType > 3)
							return 3;
						if (hasAccuracy && accuracy < 300 && fixType > 2)
							return 2;
						// && binds tighter than ||, so fixType above 2 alone yields 1 even without
						// a usable accuracy.
						if (hasAccuracy && accuracy < 1500 || fixType > 2)
							return 1;
						return 0;
					}
				} else if (state == 1) {
					if (hasAccuracy && accuracy < 50)
						return 4;
					if (hasAccuracy && accuracy < 150)
						return 3;
					if (hasAccuracy && accuracy < 300)
						return 2;
					if (hasAccuracy && accuracy < 1500)
						return 1;
					return 0;
				}
				return 0xFFFFFFFF;
			}

			@Override
			public TextHolder getSource() {
				return source;
			}

			@Override
			public Integer getPressureAltitude() {
				return pressureAltitude;
			}

			@Override
			public int getSatelliteCount() {
				return flags;
			}
			
			@Override
			public boolean isFixed() {
				return true;
			}

			@Override
			public String toString() {
				return "lat=" + coord.getLatitude() + ";lon="
						+ coord.getLongitude() + ";alt=" + coord.getAltitude()
						+ ";accuracy=" + accuracy + ";course=" + course
						+ ";speed=" + speed + ";satellites=" + fixType + ";state=" + state
						+ ";vertical_accuracy=" + verticalAccuracy;
			}

		};
	};

	private static boolean isNearZero(double d) {
		return -0.0001 < d && d < 0.0001;
	}
	 
	
		/**
		 * Attach a gps provider if one exists
		 */
		private void attachGpsProvider(){
			if (null != provider && provider instanceof ToggleState){
				gpsProvider = (ToggleState)provider;
				showGpsStatus();
			}
		}

		/**
		 * Merges a fix into a parsed NMEA sentence: the location always,
		 * the other values only when they are valid.
		 * @param fix the fix to merge from.
		 * @param sentence the sentence that gets adjusted.
		 * @return the adjusted sentence.
		 */
		private GpsFix mergeFix(GpsFix fix, NmeaSentence sentence) {
			Coordinate c = fix.getLocation();

			sentence.setLocation(c);
			float course = fix.getBearing();
			float speed = fix.getSpeed();
			float accuracy = fix.getAccuracy();

			// Only values in the range (0, 360] are copied; NaN, zero and negative values leave
			// the sentence unchanged.
			if (!Float.isNaN(course) && course > 0f && course <= 360f) {
				sentence.setCourse(course);
			}
			if (!Float.isNaN(speed) && speed > 0f) {
				sentence.setSpeed(speed);
			}
			if (!Float.isNaN(accuracy) && accuracy > 0.0f) {
				sentence.setHdop(accuracy);
			}
			return sentence;
		}
		
		private void showGpsStatus() {
			if (null != gpsProvider){
				if (!gpsProvider.isVisible()){
					app.ui3.AppActions.showNavigableMessage(
						StringTable.hint,
						StringTable.enableGpsSettings,
						false);        				
				}
				else if (!gpsProvider.isBusy()){
					app.ui3.AppActions.showNavigableMessage(
						StringTable.hint,
						StringTable.allowGpsSettings,
						false);        				        					
				}
				else if (gpsProvider.isEnabled()){
					app.ui3.AppActions.showNavigableMessage(
							StringTable.hint,
							StringTable.locationNotDetermined,
							false);        				        													
				}
				else if (!gpsProvider.isReady()){
					// showAlert is static, so this hint appears at most once per process, even
					// across tracker instances.
					if (showAlert){
		        		app.ui3.AppActions.showNavigableMessage(
								StringTable.hint,
								StringTable.backgroundRefreshDisabled,
								false);        				        													
						showAlert = false;
		        	}
				}
			}
		}
		
		@Override
		public boolean isAltitudeSupported() {
			return providerListener != null;
		}

		@Override
		protected void onStart(int mode) {
			this.retryCount = 0;
			try {
				if (provider == null){
					
					// CREATE A PROVIDER OPTIONS OBJECT
					ProviderOptions options = null;
					// The compass option is true only when "direction pointer" is not 4 and
					// "compass" is 0.
					if (4 != AppRoot.getInstance().getInt("direction pointer") && 0 == AppRoot.getInstance().getInt("compass")){
						options = new ProviderOptions((float)0.0, true, 0, 0);
					}
					else{
						options = new ProviderOptions((float)0.0, false, 0, 0);
					}
	
					// CREATE A PROVIDER CRITERIA OBJECT
					ProviderCriteria criteria = new ProviderCriteria();
					
					// LET'S DEFINE THE LOCATION PROVIDER LISTENER
					providerListener = new LocationListener2() {
	
						@Override
						public void deliverLocation(LocationDriver provider, LocationData locationData) {
							if (LocationProvider.current != null) {
								LocationProvider.toggleBlink();
								// IF HEADING TRACKER IS ACTIVE, LET'S ALSO UPDATE HEADING TRACKER EVENTS
								try{ 
									if (app.geo.HeadingTracker.isActive()){
										app.geo.HeadingTracker.updateCompass(ProviderOptions.getInstance().getHeading());
									}
								}
								catch(java.lang.Exception e){}
								// NO LOCATION DATA: REPORT THE PROVIDER STATE
								if (null == locationData){
									// The outer check guarantees LocationProvider.current is
									// non-null here.
									if (null == provider) LocationProvider.current.fireProviderEvent(null);
									else if (null != LocationProvider.current) LocationProvider.current.fireProviderEvent(LocationProvider.current);
								}
								// ELSE INITIATE LOCATION PROC
								else{
									GeoPoint tempGeoPoint = null;
			
									// LET'S PROCESS TEMP POSITION
									try { 
										tempGeoPoint = locationData.toGeoLocation(); 
									}
									catch (java.lang.Exception e) {}
			
									// EVAL IF TEMP POSITION IS NULL
									if (null != tempGeoPoint && locationData.isGpsFix()) {
										// LET'S UPDATE GPS STATE
										retryCount = 0;
										// State 4 is set only for flags equal to 131072; every
										// other fixed point gives state 1, the only state in which
										// getStatus grades accuracy.
										state = (locationData.getFixType() == 131072 ? 4 : 1);
										// A STATE 4 FIX RIGHT AFTER A STATE 1 FIX IS SKIPPED
										if (lastState2 != 1 || state != 4) {
											lastState2 = state;
											TaskExecutor.runOn( new LocationUpdater(locationData), ExecutorId.BACKGROUND);
										}
										else lastState2 = state; 
									}
									else {
										// Up to two unusable updates in a row only bump retryCount
										// and pause 10 ms on the listener thread. The third resets
										// the count, sets state 2 and schedules a null location
										// event.
										if (retryCount < 2) {
			                				retryCount++;
			                				try { Thread.sleep(10); } catch (java.lang.Exception e) {}
										}
										else {
											// WE'RE WAITING FOR NEW DATA...
											if (null != LocationProvider.current) {
												retryCount = 0;
												state = 2;
												// The cast requires LocationProvider.current to be a
												// GpsTracker; its run() fires a null location event.
												TaskExecutor.runOn((GpsTracker) LocationProvider.current, ExecutorId.BACKGROUND);
											}	
										}
									}
									
									
									
								}
							}
							else if (GpsTracker.this.provider != null) {
								
								// RELEASE RESOURCES
								GpsTracker.this.provider.startWith(null, 0, 0, 0);
								// SET STATE TO DISABLE
								state = 3;
								// SET PROVIDERS TO NULL
								providerListener = null;
								GpsTracker.this.provider = null;
								gpsProvider = null;
							}
						}
	
					};
	
					// The criteria path is tried only while reportCourse is set.
					if (reportCourse) {
						// CONFIGURE THE PROVIDER CRITERIA
						criteria.setCostAllowed(AppRoot.getInstance().hasKey("agps"));
						criteria.setSpeedRequired(true);
						criteria.setAltitudeRequired(true);
						if (DeviceInfo.getInstance().hasFlag(2))
							criteria.setPowerLevel(3);
						// CREATE A NEW PROVIDER (LOCATIONDRIVER)
						provider = LocationDriver.create(criteria);
						// ATTACH A GPS PROVIDER
						this.attachGpsProvider();
					}
	
					// LET'S TRY AGAIN BACKUP PLAN
					if (provider == null) {
						provider = LocationDriver.create(null);
						this.attachGpsProvider();
						// The fallback provider uses null criteria. Clearing reportCourse makes
						// every later fix report -1 as its course.
						reportCourse = false;
					} 
					
					// LETS VALIDATE PROVIDER NOT NULL
					if (provider == null) {
						// The exception is caught below and rethrown unchanged through
						// sneakyThrow.
						throw new Exception("No LocationProvider found!");
					}
					
					// PROVIDER IS NOT NULL, LETS ATTACH LISTENER
					provider.startWith(providerListener, 1, -1, -1);
					
					// UPDATE STATE
					state = 2;
					// THEN SET TRACK ALTITUDE
					provider.setAltitudeCorrection(trackAltitude);
					// Setting state 2 before attaching means an immediate callback can overwrite
					// it.
					onValue("alt_values");
					// SET COMPASS PREFERRED
					compassPreferred = options.isSensorActive();
	
				}
				else {
					// OH WELL, WE ALREADY HAS A PROVIDER
					provider.startWith(providerListener, 1, -1, -1);
					// CHANGE STATE TO SEARCING
					if (state == 3) {
						state = 2;
					}
				}
				
			} catch (java.lang.Throwable e) {
				// sneakyThrow rethrows checked exceptions without declaring them. The call never
				// returns; the throw keyword only satisfies the compiler.
				throw sneakyThrow(e);
			}
		}

		@Override
		public String getName() {
			// A HIDDEN GPS PROVIDER IS REPORTED AS DISABLED
			if (null != gpsProvider)
				if (gpsProvider.isVisible() == false)
					return StringTable.gpsDisabled;
			return StringTable.searchingSatellitesDots;
		}

	 
		@Override
		protected void onStop() {
			// The same lock is taken again in stopProvider; Java monitors are reentrant, so this
			// does not deadlock.
			synchronized (this.listeners) {
				// RELEASE PROVIDER
				if (provider != null) {
					stopProvider();
					// RELEASE PROVIDER
					provider.startWith(null, 0, 0, 0);
					// UPDATE STATE & CLEANUP
					state = 3;
					providerListener = null;
					provider = null;
					gpsProvider = null;
					// FIRE A LOCATION EVENT (NULLS)
					LocationProvider.current.fireLocationEvent(null);
					AppContext.noop();
				}
			}
		}

	 
		/**
		 * Shows the GPS status hint once the provider stops working.
		 */
		@Override
		public void reset() {
			// The status hint is shown only on the transition from state 1 to any other state, not
			// on every call while inactive.
			boolean active = getState() == 1;
			if (!active && wasActive) {
				wasActive = false;
				showGpsStatus();
			}
			wasActive = active;
		}
		
		/* Stops the provider unless device flag 4 is set */
		public void stopProvider(){
			// Both listeners and provider must be non-null, otherwise nothing happens.
			if (null != listeners && null != provider){
				synchronized (listeners){
					if (!DeviceInfo.getInstance().hasFlag(4)){
						provider.setActive(false);
					}
				}
			}
		}
	 
		@Override
		public boolean isCalibrating(boolean val) {
			if (gpsProvider!=null){
				return gpsProvider.setActive(val);
			}
			return false;
		}
	 

		@Override
		public boolean setUseGeoid(boolean useGeoid){
			if (gpsProvider!=null){
				return gpsProvider.setVisible(useGeoid);
			}
			return false;
		}

		@Override
		public void setAltitudeFilter(boolean on) {
			trackAltitude = on;
			if (provider != null) {
				provider.setAltitudeCorrection(on);
			}
		}

	 
		@Override
		public GpsFix getLastLocation() {
			// IF PROVIDER IS NULL JUST RETURN NULL
			if (null == provider) return null;
			// RETURN LAST KNOWN POSITION
			return lastLocation;
		}

	 
		@Override
		public void run() {
			LocationProvider.current.fireLocationEvent(null);
		}
		
		@Override
		protected int getRawState() {
			// With no provider the state is always 3, whatever useProviderState says.
			return provider == null ? 3
					: useProviderState ? provider.getFixState() : state;
		}
	 
		@Override
		public boolean isPaused(){
		try { 
				return AppRoot.getInstance().hasKey("use orientation");
			}
		catch (Exception e){
			return false;
		}
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

		private class LocationUpdater implements Runnable {

			private GpsFix location = null;
			private String nmeaSentence = null;
			
			public LocationUpdater(LocationData ld) {
				if (ld != null) {
					// BUILD A NEW GPS FIX DATA OUT OF THE LOCATION DATA
					location = buildLocation(ld);
					// EVAL LOC
					if (location == null || (location.getStatus() == -1 && ld.getFixType() != 131072)) {
						location = null;
					}
					else {
						// UPDATE NMEA STRING SENTENCE
						this.nmeaSentence = ld.getExtraString("application/X-jsr179-location-nmea");
					}
				}
			}

			@Override
			public void run() {
				if (location != null) {
					try {
						// TIME TO PROCESS NMEA SENTENCE
						if (this.nmeaSentence != null && nmeaSentence.length() > 10) {
							// LOG THE RAW NMEA DATA
							AppLog.writeNmea(this.nmeaSentence);
							// SPLIT INTO SENTENCES AT EACH '$'
							DelimitedTokenizer nmeaTokenizer = new DelimitedTokenizer(this.nmeaSentence, "$");							
							// The array is sized from countTokens before any token is consumed, so
							// sentenceCount never exceeds its length.
							String[] sentences = new String[nmeaTokenizer.countTokens()];
							int sentenceCount = 0;
							while (nmeaTokenizer.hasMoreTokens()) {
								sentences[sentenceCount] = nmeaTokenizer.nextToken();
								sentenceCount++;
							}
							
							// PARSE THE SENTENCES
							NmeaSentence theNmeaSentence = nmeaParser.parseBatch(sentences);
							// MERGE SENTENCE AND RETURN A NEW LOCATION
							if (location != null && theNmeaSentence != null) location = mergeFix(location, theNmeaSentence);
							
						}
					}
					catch (Exception e) {
						// Any parse or merge failure drops this fix, and run() then treats it as a
						// missed update.
						AppLog.logErrorTrace("ERROR:", e);
						location = null;
					}
					
					// IF NMEA LOG IS ON LET'S PROCESS AND WRITE ROW TO NMEA LOG
					if (AppLog.isNmeaLogOpen()) {
						// Logged even when location is null, so misses appear as "LOC: null".
						String msg = (provider != null && provider.hasAltitudeCorrection()) ? "SPEC " : "";
						msg += DateUtil.formatDateTimeDotted(new Date())+" LOC: "+location; 
						AppLog.writeNmea(msg);
					}
				
					// A fix that carries no NMEA data of its own takes speed and hdop from a copy
					// of the last NMEA-merged location, but only when that last location was itself
					// an NmeaSentence; the fix reported before stays as it was.
					if (location != null && !(location instanceof NmeaSentence) 
	    						&& lastLocation instanceof NmeaSentence) {
	                         location = mergeFix(location, (NmeaSentence) ((NmeaSentence) lastLocation).copy());
	                         }
				}
				if (location != null){
					noFixCount = 0;
					// processLocation runs only when the object is new, while the location event
					// below fires on every update.
					if(lastLocation != location) {
						lastLocation = location;
						LocationProvider.current.processLocation(lastLocation);
					}
					// PASS THE LOCATION TO THE HEADING TRACKER
					app.geo.HeadingTracker.onLocation(location);
					// FIRE LOCATION EVENT TO CURRENT PROVIDER
					LocationProvider.current.fireLocationEvent(location);				
				}
				else {
					noFixCount++;
					// After more than 10 consecutive misses lastLocation is cleared. Until then,
					// the last good fix is re-fired on every miss.
					if (noFixCount > 10) {
						noFixCount = 0;
						lastLocation = null;
					}
					LocationProvider.current.fireLocationEvent(lastLocation);
				}
			}
		}
	}
