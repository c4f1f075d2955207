/*
 * Checks a map that was just opened against the copy on the online map server and replaces the
 * local file when they differ. handle stores the context and subscribes to app events; this must
 * happen before any event arrives, since updateMap reads the context. Each mapOpened event then
 * runs updateMap, which downloads, compares and, on a difference, overwrites the file and opens it
 * again.
 */
package app.mapupdate;

import app.atlas.AtlasMap;
import app.atlas.MapDescriptor2;
import app.core.AppLog;
import app.core.ExecutorId;
import app.io.FileJob;
import app.io.ServerUrls;
import app.maps2.MapLayerInfo;

import garlenix.urlhandlers.MapOpener;

import interaction.Interaction;
import interaction.InteractionContext;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppEventListener;
import fendelor.apps.common.Event;

import java.io.ByteArrayInputStream;

public class MapUpdater extends Interaction implements AppEventListener{
   
   private String buildMapUrl(MapLayerInfo info) {
      // The download URL is the online maps base URL joined with the local file's bare name.
      String mapName = FileJob.fileName(info.getFile());
      String baseUrl = ServerUrls.getInstance().buildUrl(ServerUrls.onlineMaps);
      return FileJob.joinPath(baseUrl, mapName);
   }

   private void updateMap(MapDescriptor2 m) {
      if(!context.getTarget().getProductIds()) return;
      if (!(m instanceof AtlasMap)) {
         return;
      } 
      String loadedMap = ((AtlasMap)m).getPath();
      MapLayerInfo original = AtlasMap.readAtlas(loadedMap);
      String onlineUrl = buildMapUrl(original);
      byte[] newMapData = FileJob.readBytes(onlineUrl);
      // Without downloaded data the local file stays as it is.
      if(newMapData == null) {
         AppLog.logErrorLine("Map not updated no data on our server "+onlineUrl);
         return;
      }

      MapLayerInfo updated = new MapLayerInfo();
      updated.load(new ByteArrayInputStream(newMapData), onlineUrl);
      
      StringBuilder reason = new StringBuilder();
      // sameAs fills reason with what differs, and that goes into the log before the local file is
      // overwritten.
      if(!original.sameAs(updated,reason)) {
         AppLog.logInfo("Updated "+onlineUrl+" to "+loadedMap+" reason: "+reason,0);
         FileJob.writeBytes(loadedMap, newMapData);
         notifyUser(loadedMap);
      }
   }
  
   @Override
   public void onEvent(Event e, Object value) {
      if (e == AppEventListener.mapOpened) {
         updateMap((MapDescriptor2)value);
      }
   }

   public MapUpdater() {
      super("GarlenixMapUpdater");
   }
   
   private InteractionContext context;

   @Override
   public void handle(InteractionContext context) {
      this.context = context;
      context.getTarget().getEventRegistry().subscribe(this, ExecutorId.FETCH);
   }
   protected void notifyUser(String loadedMap) {
      MapOpener.openDownloadedMap(StringTable.mapBeingUpdated, loadedMap);
   }

}
