/*
 * ScreenBase holding orientation helpers, reached through one shared static instance. One helper
 * reads the last orientation recorded on MIDlet, and the others read or set the Activity's
 * requested orientation.
 */
package app.ui2;

import android.content.pm.ActivityInfo;

import javax.microedition.midlet.MIDlet;

import app.ui.ScreenBase;

public class OrientationController extends ScreenBase
{				
		public boolean isLandscape ()
		{										
				// True only when MIDlet.lastOrientation equals 1.
				return MIDlet.lastOrientation == 1;
		}
		
		
		public boolean isReverseLandscape (MIDlet root)
		{
				return root.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}
		
		
		public void setOrientationMode (MIDlet root, int newState)
		{
				root.getRequestedOrientation();
				
				// 0 maps to portrait, 1 to landscape and 2 to sensor; any other value leaves the
				// requested orientation unchanged.
				switch (newState)
				{
						case 0:
								root.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								break;
						case 1:
								root.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								break;
						case 2:
								root.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								break;
				}
		}
		
		
		public static OrientationController instance = new OrientationController();
}
