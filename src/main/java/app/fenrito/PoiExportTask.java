/*
 * Exports a single point of interest as a GPX file and then offers it for sharing. export marks
 * the UI busy, and a background task wraps the Poi in a new one-entry track. The task names that
 * track poi.gpx in the app's tracks directory and writes it with GpxWriter. onComplete clears the
 * busy state and, on success, passes the file to ShareTrackAction. Subclasses can override setBusy
 * and onExportDone; onExportDone is called after every run with the task's error.
 */
package app.fenrito;

import app.core.AppLog;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.ValueChecks;

import app.gpx.GpxWriter;

import app.io.FileJob;

import app.poi.Poi;

import app.track3.Track;
import app.track3.TrackErrorConfig;

import app.torlanor.TrackTarget;

import app.ui3.AppController;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;

public class PoiExportTask
{
   /**
    * Set in onInit and read in onComplete to name the file to share.
    */
   private String fileName;

   private Track createTrack(AppHost app, Poi poi)
   {
      Track t = new Track(TrackErrorConfig.getInstance().createSettings(),
         "");
      t.addEntry(poi);
      return t;
   }

   public void export(final AppHost app, final Poi poi)
   {
      setBusy(true);
      TaskExecutor.runDefault(new Task()
      {
         @Override
         public void onInit() throws Exception
         {
            // These null checks run inside the task, after the busy ticker is already on.
            ValueChecks.requireNonNull(app,
               "Application must not be null!");
            ValueChecks.requireNonNull(poi,
               "Poi must not be null!");

            Track t = createTrack(app, poi);
            ValueChecks.requireNonNull(t,
               "TrackData must not be null!");

            String exportPath = app.getDirectory("tracks");
            // Every export uses the same file name.
            fileName = FileJob.joinPath(exportPath, "poi.gpx");
            t.rename(fileName);
            new GpxWriter().export(t);
         }

         @Override
         public void onComplete()
         {
            // The catch keeps a failure while sharing from escaping onComplete, and finally
            // guarantees that onExportDone is called.
            try
            {
               setBusy(false);
               if (this.error != null)
               {
                  AppLog.logNotice(this.error.getMessage());
               }
               else
               {
                  new ShareTrackAction().perform(app,
                     new TrackTarget(fileName));
               }
            }
            catch (Exception e)
            {
               AppLog.logNotice(e.getMessage());
            }
            finally
            {
               onExportDone(this.error);
            }
         }
      });
   }

   protected void onExportDone(Throwable error)
   {
   }

   protected void setBusy(boolean enable)
   {
      if(enable)
      {
         AppController.setTicker(true, StringTable.saveTrackAsGpx);
      }
      else
      {
         AppController.setTicker(false, StringTable.saveTrackAsGpx);
      }
   }
}
