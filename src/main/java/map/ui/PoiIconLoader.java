/*
 * Registers a POI icon with a map style under three names: the plain name, name plus "-selected"
 * and name plus "-disabled". All three images are loaded first, and if any one is missing an error
 * is logged and none are added. The style calls then run later through
 * DisplayManager.callSerially.
 */
package map.ui;

import app.core.AppLog;

import app.core2.IconLoader;

import com.mapbox.mapboxsdk.maps.Style;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.DisplayManager;

public final class PoiIconLoader {

  public static void addPoiIcon(Style style, String name) {

    Image icon = IconLoader.getPoiIcon(name, false, false);
    if (icon==null) {
    	AppLog.logErrorLine("No image found for poi icon '"+name+"'!");
    	return;
    }
    final Image iconSel = IconLoader.getPoiIcon(name, true, false);
    if (iconSel == null) {
    	AppLog.logErrorLine("No selected image found for poi icon '"+name+"'!");
    	return;
    }
    final Image iconDis = IconLoader.getPoiIcon(name, false, true);
    if (iconDis == null) {
    	AppLog.logErrorLine("No disabled image found for poi icon '"+name+"'!");
    	return;
    }

    // Deferred, so addPoiIcon returns before the images are actually added to the style.
    DisplayManager.instance.callSerially(new Runnable(){
		@Override
		public void run() {
	        addIconImages(style, name, icon, iconSel, iconDis);
		}    	
    });
  }
  
  private static void addIconImages(Style style, String name, Image icon, Image iconSel, Image iconDis) {
	  style.addImage(name, icon.bitmap);
	  style.addImage(name + "-selected", iconSel.bitmap);
	  style.addImage(name + "-disabled", iconDis.bitmap);	   
  }

}
