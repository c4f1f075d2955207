package map.ui;

import app.core.AppLog;

import app.core2.IconLoader;

import com.mapbox.mapboxsdk.maps.b0_2;

import javax.microedition.lcdui.g0_2;
import javax.microedition.lcdui.s_2;

public final class PoiIconLoader {

  public static void addPoiIcon(b0_2 style, String name) {

    g0_2 icon = IconLoader.getPoiIcon(name, false, false);
    if (icon==null) {
    	AppLog.logErrorLine("No image found for poi icon '"+name+"'!");
    	return;
    }
    final g0_2 iconSel = IconLoader.getPoiIcon(name, true, false);
    if (iconSel == null) {
    	AppLog.logErrorLine("No selected image found for poi icon '"+name+"'!");
    	return;
    }
    final g0_2 iconDis = IconLoader.getPoiIcon(name, false, true);
    if (iconDis == null) {
    	AppLog.logErrorLine("No disabled image found for poi icon '"+name+"'!");
    	return;
    }

    s_2.instance.d(new Runnable(){
		@Override
		public void run() {
	        addIconImages(style, name, icon, iconSel, iconDis);
		}    	
    });
  }
  
  private static void addIconImages(b0_2 style, String name, g0_2 icon, g0_2 iconSel, g0_2 iconDis) {
	  style.a(name, icon.r);
	  style.a(name + "-selected", iconSel.r);
	  style.a(name + "-disabled", iconDis.r);	   
  }

}
