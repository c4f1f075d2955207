/*
 * A lazily created shared instance registers the 'trk.error_speed' preference, defaulting to 100
 * and ranging from 0 to 200 in steps of 5 m/s. It builds export options whose limit comes from
 * that preference.
 */
package app.track3;

import app.bootstrap.AppBootstrap;
import app.core.MenuEntry;
import app.core.RangeValueOptions;
import app.core.StringCallback;
import app.core.TextStyle;
import shared.onyx.lang.StringTable;

/** Registers and reads the 'trk.error_speed' setting. */
public class TrackErrorConfig implements StringCallback {

	private static TrackErrorConfig instance;
	
	public TrackErrorConfig () {
		// Registration failures are ignored, so construction always succeeds.
		try {
			AppBootstrap.getHandler ().getPreferences ().addWithCallback ("trk.error_speed", "100", 
				new MenuEntry (TextStyle.PRESET_I, 3, 
					2, StringTable.maxSpeedTrackRecording, StringTable.maxSpeedDesc, 
					RangeValueOptions.of (0, 200, 5).withUnit ("m/s"), this
				)
			);
		} catch (Exception e) {
		}
		
	}
	
	public static TrackErrorConfig getInstance () {
		if (instance == null) {
			instance = new TrackErrorConfig ();
		}
		return instance;
	}

	@Override
	public void onValue (String name) {
		
	}
	
	public TrackExportOptions createSettings () {
		TrackExportOptions ts = new TrackExportOptions (false, TrackFormat.FORMAT_STRING, false).setEnabled (true); 
		try {
			// If reading fails, the limit stays at the options' own default of 50, not this
			// preference's 100.
			ts.setLimit (AppBootstrap.getHandler ().getPreferences ().getInt ("trk.error_speed"));
		} catch (Exception e) {
		}
		return ts;
	}
	
	public TrackExportOptions withFlags (boolean reversed, boolean closed) {
		// Each call starts from fresh settings, so flags set for one caller never carry over to
		// the next.
		return createSettings ().setReversed (reversed).setClosed (closed);
	}
}
