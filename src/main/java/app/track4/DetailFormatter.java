/*
 * Turns track file names that embed '#'-separated details into display text. localize reads up to
 * three fields between the first '#' and the last '.' and labels them as length, altitude and
 * duration. formatWith keeps the '#' fragment after a name stripped of a .trk or .gpx extension,
 * and normalize cuts the fragment out. Errors in localize are logged and yield an empty string.
 */
package app.track4;

import app.core.AppLog;
import app.core.DelimitedTokenizer;
import app.io.FileJob;
import shared.onyx.lang.StringTable;
import app.ui3.Localizer;

public class DetailFormatter implements Localizer  {
	
	
	
	public DetailFormatter() {
	}
	
	

	
	@Override
	public String localize(String typeKey) {
		if(typeKey==null)
			return "";
		
		try {
			int ts = typeKey.indexOf('#');
			int ds = typeKey.lastIndexOf('.');

			if (ts == -1 || ds == -1)
				return "";

			// Example: "run#12km#300m#1h.trk" gives "#12km#300m#1h", split on '#' into three
			// tokens; a '.' before the '#' makes substring throw, which is caught below.
			String type = typeKey.substring(ts, ds);
			
			DelimitedTokenizer k = new DelimitedTokenizer(type,"#");
			
			StringBuffer sb = new StringBuffer();

			if (k.hasMoreTokens())
				sb.append(StringTable.lengthLabel).append(":").append(k.nextToken());

			if (k.hasMoreTokens())
				sb.append(" ").append(StringTable.altitudeLabel).append(":").append(k.nextToken());

			if (k.hasMoreTokens())
				sb.append(" ").append(StringTable.duration).append(":").append(k.nextToken());

			return sb.toString();

		} catch (Exception e2) {
			AppLog.logErrorTrace("TrackDetailView.getDetail()" + typeKey, e2);
			return "";
		}
		
	}

	
	
	
	
	@Override
	public String formatWith(String name, String detailsKey) {

		String fragment=fragmentOf(detailsKey);
		if(fragment==null)
			return name;
			
		String displayName=displayName(name);
		return displayName+fragment;
	}

	
	String fragmentOf(String  detailsKey) {
		int i=detailsKey.indexOf('#');
		if(i<0)
			return null;
		
		return detailsKey.substring(i);
	}

	String displayName(String name) {
		String extension=FileJob.extension(name).toLowerCase();
		if(extension!=null && extension.length()!=0 && ".trk,.gpx".contains(extension))
			return FileJob.stripExtension(name);
		
		return name;
	}
		

	@Override
	public String normalize(String name) {
		if(name == null)
			return "";
		 
		
		int ts = name.indexOf('#');
		int ds = name.lastIndexOf('.');
		if (ts == -1 || ds == -1) 
			return name;


		// Example: "run#12km.trk" becomes "run.trk".
		return name.substring(0,ts) + name.substring(ds);
	}
	
	
}
