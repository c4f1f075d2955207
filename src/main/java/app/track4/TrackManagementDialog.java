/*
 * Drives the track management menu. Static helpers open a point edit dialog that passes the edited
 * point to the scheduler, and register the track settings once. Each request method sets a pending
 * action code and calls commandAction with actionCommand. commandAction takes the code once and
 * then does one of three things: hands it to the ItemSet listener, opens a TrackOpenDialog over
 * the tracks directory, or runs the discard, save, import or export branch. Opening a track loads
 * it in a task. For the open action only, the user then picks a map candidate, and the track is
 * applied through the abstract onTrackLocated and onTrackReady hooks.
 */
package app.track4;

import app.torlanor.TrackCommands;
import app.torlanor.TrackMenuType;
import app.torlanor.TrackTarget;
import app.core.AppLog;
import app.core.ArrayValueOptions;
import app.core.MenuEntry;
import app.core.MenuItem2;
import app.core.ObjectList;
import app.core.RangeValueOptions;
import app.core.StringCallback;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.TextStyle;
import app.io.FileJob;
import app.geo2.Coordinate;
import app.maps2.MapSelectScreen;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.poi.Poi;
import app.poi.PoiLocation;
import app.poi2.PoiCatalog;
import app.core2.AppRoot;
import app.track3.Track;
import app.track3.TrackErrorConfig;
import app.track3.TrackPoint;
import app.track3.TrackUtils;
import app.ui3.AppActions;
import app.ui3.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ItemSet;
import fendelor.apps.common.Phase;
import fendelor.apps.common.TrackView;

public abstract class TrackManagementDialog {
   /**
    * When true, the request methods skip the onBeforeAction hook.
    */
   private boolean skipHook;
   private boolean reloadRequested;
   /**
    * Always this same object; the inner classes reach the dialog's hooks and dismiss through it.
    */
   private final TrackManagementDialog self;
   /**
    * Gets the first chance at every action code; when its activateIndex returns true, no built-in
    * branch runs.
    */
   private final ItemSet listener;
   private static final Command closeCommand;
   private static final Command actionCommand;
   private static final Command trackOperationsCommand;
   /**
    * Action codes compared against the pending action. The request methods use the literal values
    * 3, 5 and 8, which match actionOpen, actionAppend and actionExport.
    */
   private final int actionView = 1;
   private final int actionRename = 2;
   private final int actionOpen = 3;
   private final int actionDiscard = 4;
   private final int actionAppend = 5;
   private final int actionSave = 6;
   private final int actionShare = 7;
   private final int actionExport = 8;
   private final int actionImport = 9;
   private static int counter = 0;
   /**
    * While true, actionCommand is ignored. Each request method clears it before dispatching.
    */
   private boolean busy = false;
   /**
    * Holds -1 while no action is pending; takePendingAction reads and clears it.
    */
   private int pendingAction = -1;

   /**
    * Passes no dialog and no callback, so closing or saving returns to whatever screen was
    * current.
    */
   public static void saveCurrentTrack() {
      saveCurrentTrackThen((TrackManagementDialog)null, (Runnable)null);
   }

   /**
    * Builds an unnamed waypoint at the track view's current location and opens the edit dialog for
    * it. The current screen is captured before the dialog is shown, so it can be restored later.
    */
   public static void saveCurrentTrackThen(final TrackManagementDialog dialog, final Runnable onSaved) {
      final Coordinate location = AppContext.getApplication().getTrackView().getLocation();
      final Displayable previous = AppController.getPlatform().getCurrent();
      Poi poi = new Poi("", PoiCatalog.getInstance().waypoint.getId(), new PoiLocation(location));
      showSaveDialog(StringTable.addPoint, poi, dialog, onSaved, previous);
   }

   /**
    * Close and a successful save leave the dialog the same way: through dialog.dismiss when a
    * dialog was given, otherwise by making previous current again.
    */
   private static void showSaveDialog(String title, Poi poi, final TrackManagementDialog dialog, final Runnable onSaved, final Displayable previous) {
      POIEditDialog editDialog = new POIEditDialog(title, poi) {
         @Override
         public void commandAction(Command command, Displayable displayable) {
            if (command == CLOSE_COMMAND) {
               if (dialog != null) {
                  dialog.dismiss();
               } else {
                  AppController.getPlatform().setCurrent(previous);
               }
            } else if (command == SAVE_COMMAND) {
               Poi edited = this.getPoi();
               // A null point means the entered coordinate was invalid. Only a notice is logged
               // and no screen change happens, so the edit dialog stays current.
               if (edited == null) {
                  AppLog.logNotice(StringTable.err0180InvalidCoordinate);
               } else {
                  if (dialog != null) {
                     dialog.dismiss();
                  } else {
                     AppController.getPlatform().setCurrent(previous);
                  }

                  // The scheduler receives the edited point together with onSaved, which is null
                  // when the caller passed none.
                  AppContext.getApplication().getScheduler().schedule(edited, onSaved);
                  TrackView trackView = AppContext.getApplication().getTrackView();
                  // The view moves to the saved point only when a track view exists and is not
                  // selected.
                  if (trackView != null && !trackView.isSelected()) {
                     trackView.moveTo(Phase.SIXTH, edited.getLocation().getCoordinate());
                  }
               }

            }
         }
      };
      AppController.getPlatform().getDisplayable().showDisplayable(editDialog);
   }

   /**
    * Edits an existing point. The dialog title is the show title for a visible point and the edit
    * title otherwise.
    */
   public static void saveTrack(TrackManagementDialog dialog, Runnable onSaved, Poi poi) {
      Displayable previous = AppController.getPlatform().getCurrent();
      showSaveDialog(poi.isVisible() ? StringTable.showPoint : StringTable.editPoint, poi, dialog, onSaved, previous);
   }

   /**
    * Guards registerSettings so each setting is added once; resetSettingsRegistration clears it to
    * allow another registration.
    */
   private static boolean filtersRegistered = false;

   /**
    * Each addWithCallback gets a settings key, a default value given as a string, and its menu
    * entry. If any call throws, the flag stays false and a later call starts again from the first
    * setting.
    */
   public static void registerSettings() {
      if (filtersRegistered) {
         return;
      }
      try {
         AppRoot.getInstance().addWithCallback("use filter", "false", 
            new MenuEntry(TextStyle.PRESET_I, 2, 10, 
            StringTable.filterTrack, StringTable.filterTrackDesc));

         AppRoot.getInstance().addWithCallback("new track at start", "false", 
            new MenuEntry(TextStyle.PRESET_I, 2, 2, 
            StringTable.newTrackOnRestart, StringTable.newTrackOnRestartDesc));

         // Range 5 to 500 in steps of 5, shown in metres, with a default of 10.
         AppRoot.getInstance().addWithCallback("record intervall meters", "10", 
            new MenuEntry(TextStyle.PRESET_I, 3, 2, 
            StringTable.pointEveryMeters, StringTable.pointEveryMetersDesc, 
            RangeValueOptions.of(5, 500, 5).withUnit("m")));

         // Range 0 to 10000 in steps of 50, with a default of 50.
         AppRoot.getInstance().addWithCallback("auto track length", "50", 
            new MenuEntry(TextStyle.PRESET_I, 3, 10, 
            StringTable.trailLengthPoints, StringTable.trailDesc, RangeValueOptions.of(0, 10000, 50)));

         // The default of 1 is an index into showTrailOptions.
         AppRoot.getInstance().addWithCallback("auto track mode", "1", 
            new MenuEntry(TextStyle.PRESET_I, 3, 10, 
            StringTable.showTrail, StringTable.showTrailDesc, 
            new ArrayValueOptions(StringTable.showTrailOptions)));

         // Copies the existing tracks into the newly chosen track directory.
         StringCallback directoryChanged = new StringCallback() {
            @Override
            public void onValue(String key) {
               // With value 1, the target is the resolved "tracks" text and the source is the
               // "tracks" directory. With value 0 the two swap. Any other value makes both the
               // directory.
               int value = AppRoot.getInstance().getInt(key);
               final String target = (value == 1 ? 
                  AppContext.getApplication().resolveText("tracks") : 
                  AppContext.getApplication().getDirectory("tracks"));
               final String source = (value == 0 ? 
                  AppContext.getApplication().resolveText("tracks") : 
                  AppContext.getApplication().getDirectory("tracks"));

               // The copy runs as a task. onComplete checks the task's error to choose between an
               // alert naming the target and an error log.
               TaskExecutor.runDefault(new Task() {
                  @Override
                  public void onInit() throws Exception {
                     FileJob.copyFiles(source, target, null, null);
                  }

                  @Override
                  public void onComplete() {
                     if (error == null) {
                        AppActions.showAlert(StringTable.newTrackDirectory, ""+target);
                     } else {
                        AppLog.logError(StringTable.err0069PathMissing, error);
                     }
                  }
               });
            }
         };
         
         AppRoot.getInstance().addWithCallback("use ape dir", "0", 
            new MenuEntry(TextStyle.PRESET_G, 3, 42, 
            StringTable.trackDirectoryAppOrGarlenix, StringTable.trackDirectoryDesc, 
            new ArrayValueOptions(StringTable.trackDirectoryOptions), directoryChanged));

         filtersRegistered = true;
      } catch (Exception e) {
         AppLog.logNotice(StringTable.err0100TrackProperties + e);
      }
   }

   public static void resetSettingsRegistration() {
      filtersRegistered = false;
   }

   /**
    * host is accepted but not stored.
    */
   public TrackManagementDialog(ItemSet listener, AppHost host) {
      this.listener = listener;
      this.self = this;
   }

   public abstract void onTrackReady(Track track);

   public abstract MapDescriptor2 getCurrentTrack();

   public abstract void onConfirm();

   public void onBeforeAction() {
   }

   public abstract void onTrackLocated(MapDescriptor2 descriptor, Coordinate location);

   public abstract void importTrack(String path);

   public void onLoadStarted() {
   }

   // Returns the pending action once and clears it; -1 when none is pending.
   public int takePendingAction() {
      int action = this.pendingAction;
      // Any negative value is turned into -1, so callers only ever see -1 or the stored code.
      if (action >= 0) {
         this.pendingAction = -1;
      } else {
         action = -1;
      }

      return action;
   }

   /**
    * actionCommand always consumes the pending code, even when the listener handles it, so a
    * second actionCommand without a new request gets -1.
    */
   public void commandAction(Command command, Object source) {
      if (command == actionCommand) {
         if (this.busy) {
            return;
         }
         int action = this.takePendingAction();
         // activateIndex is also called with -1 when nothing is pending.
         if (this.listener != null && this.listener.activateIndex(action)) {
            return;
         }

         // Export builds a path in the tracks directory from a timestamp name plus ".trk" and
         // hands it to importTrack. A failure to resolve the directory is logged as an open error.
         if (action == actionExport) {
            try {
               String name = FileJob.joinPath(TrackStorage.tracksDirectory(), TrackUtils.timestampName() + ".trk");
               this.self.importTrack(name);
            } catch (Exception e) {
               AppLog.logError(StringTable.err0094OpenTrack, e);
            }
         } else {
            String path;
            // Open and append both go to the file chooser. The remaining codes are matched one by
            // one, and a code with no branch, including -1, does nothing.
            if (action != actionOpen && action != actionAppend) {
               if (action == actionDiscard) {
                  // onConfirm runs before the dialog is dismissed.
                  this.onConfirm();
                  this.self.dismiss();
               } else if (action == actionSave) {
                  saveCurrentTrackThen(this.self, (Runnable)null);
               } else if (action == actionImport) {
                  // Unlike export, import passes a null path and dismisses the dialog afterwards.
                  this.importTrack((String)null);
                  this.self.dismiss();
               }
            } else {
               try {
                  // If the tracks directory cannot be resolved, a notice is logged and no chooser
                  // opens.
                  path = TrackStorage.tracksDirectory();
               } catch (Exception e) {
                  AppLog.logNotice("#getTracksDir failed! " + e);
                  return;
               }

               (new TrackOpenDialog(this, path, new Command[] { trackOperationsCommand }, action)).reload();
            }
         }
      } else if (command == closeCommand) {
         this.dismiss();
      }

   }

   /**
    * All request methods follow the same order: clear busy, run onBeforeAction unless skipHook is
    * set, store the code, then dispatch actionCommand right away.
    */
   public void requestOpen() {
      this.reloadRequested = true;
      this.busy = false;
      if (!this.skipHook) {
         this.onBeforeAction();
      }

      this.pendingAction = 3;
      this.commandAction(actionCommand, this);
   }

   public void requestAppend() {
      this.reloadRequested = true;
      this.busy = false;
      if (!this.skipHook) {
         this.onBeforeAction();
      }

      this.pendingAction = 5;
      this.commandAction(actionCommand, this);
   }

   public void requestShare() {
      this.busy = false;
      if (!this.skipHook) {
         this.onBeforeAction();
      }

      // 8 is actionExport, so a share request runs the export branch of commandAction.
      this.pendingAction = 8;
      this.commandAction(actionCommand, this);
   }

   /**
    * The default only shows the main screen. The save dialog, the discard branch, the import
    * branch and a successful open all end through this method.
    */
   public void dismiss() {
      AppController.showMainScreen();
   }

   static {
      // closeCommand is the controller's select command object, so that command dismisses the
      // dialog.
      closeCommand = AppController.cmdSelect;
      // Command type 4 is the MIDP OK type, priority 2.
      actionCommand = new Command(StringTable.selection, 4, 2);
      // Added to the file chooser. Choosing it on a file opens the track command menu for that
      // path instead of loading the file.
      trackOperationsCommand = MenuItem2.TRACK_STATISTICS.toListItem(100);
   }

   /**
    * Chooser that loads the selected file and then continues according to the action code it was
    * created with.
    */
   class TrackOpenDialog extends TrackFileChooser {
      final TrackManagementDialog owner;
      final int action;

      TrackOpenDialog(TrackManagementDialog owner, String path, Command[] commands, int action) {
         super(path, commands);
         this.owner = owner;
         this.action = action;
      }

      @Override
      public void onCustomCommand(Command command, String path) {
         if (command == trackOperationsCommand) {
            TrackTarget target = new TrackTarget(path);
            TrackCommands.showMenu(AppContext.getApplication(), TrackMenuType.OpenTrackMenu, target);
         }

      }

      @Override
      public void onFileSelected(String path) {
         // A direct selection never marks the track as sort pending.
         this.openTrack(path, false);
      }

      /**
       * Loads the track in a task. Only action 3 goes on to map selection, so an append load ends
       * once the track is open.
       */
      public void openTrack(final String path, final boolean sortPending) {
         final boolean appendMode = this.action == 5;
         Task loadTask = new Task() {
            Track track;

            @Override
            public void onInit() throws Exception {
               boolean packed = false;
               String trackPath = path;
               // A .pk package keeps its track in tour.trk
               if (trackPath.endsWith(".pk")) {
                  // For example, trips/a.pk becomes trips/a.pk/tour.trk, and the loaded track is
                  // marked as packed.
                  trackPath = trackPath + "/tour.trk";
                  packed = true;
               }

               // Append mode opens with the append flag set and writeable cleared; any other
               // action opens with the reverse.
               boolean writeable = !appendMode;
               this.track = Track.open(TrackErrorConfig.getInstance().withFlags(appendMode, writeable), trackPath);
               this.track.packed = packed;
               this.track.setSortPending(sortPending);
            }

            @Override
            public void onComplete() {
               if (this.error == null) {
                  // Only the open action continues. A successful append does nothing further here.
                  if (TrackOpenDialog.this.action == 3) {
                     TrackOpenDialog.this.owner.self.dismiss();
                     // The select screen is created first and passed to ShowTracksTask, which
                     // fills in its candidates.
                     TrackLoadCallback callback = new TrackLoadCallback();
                     TaskExecutor.runDefault(new ShowTracksTask(callback));
                  }

               } else {
                  AppLog.logError(StringTable.err0094OpenTrack, this.error);
               }
            }

            class ShowTracksTask extends Task {
               final MapSelectScreen chooser;

               ShowTracksTask(MapSelectScreen chooser) {
                  this.chooser = chooser;
               }

               @Override
               public void onInit() throws Exception {
                  ObjectList<TrackPoint> points = track.getPoints();
                  // Without waypoints the first track point is offered instead.
                  if (points.size() == 0) {
                     ObjectList<TrackPoint> trackPoints = track.getTrack();
                     if (trackPoints != null && trackPoints.size() > 0) {
                        // This adds to the list returned by getPoints, not to a copy.
                        points.add(trackPoints.first());
                     }
                  }

                  // The screen receives a clone of the points together with the dialog's current
                  // track descriptor.
                  this.chooser.setCandidateList((ObjectList) points.clone(), TrackOpenDialog.this.owner.getCurrentTrack());
               }

               @Override
               public void onComplete() {
                  if (this.error == null) {
                     this.chooser.resolveSelection();
                  } else {
                     this.error.printStackTrace();
                     AppLog.logError(StringTable.err0096OpenTrackAlt, this.error);
                  }
               }
            }

            class TrackLoadCallback extends MapSelectScreen {
               TrackLoadCallback() {
               }

               @Override
               public void onCandidateSelected(int index, MapDescriptor2 selected) {
                  try {
                     // A null selection returns to the main screen. Otherwise onLoadStarted runs
                     // before the apply task is queued.
                     if (selected != null) {
                        TrackOpenDialog.this.owner.self.onLoadStarted();
                        TaskExecutor.runDefault(new ApplyTrackTask(selected));
                     } else {
                        this.returnToMainScreen();
                     }
                  } catch (Exception e) {
                     AppLog.logError(StringTable.err0096OpenTrackAlt, e);
                  }

               }

               public void returnToMainScreen() {
                  AppController.showMainScreen();
               }

               class ApplyTrackTask extends Task {
                  final MapDescriptor2 descriptor;

                  ApplyTrackTask(MapDescriptor2 candidate) {
                     this.descriptor = candidate;
                  }

                  @Override
                  public void onInit() throws Exception {
                     // The ticker is turned off again in onComplete, whether or not onInit failed.
                     AppController.setTicker(true, StringTable.loadingTrack);
                     Coordinate target = this.descriptor.point;
                     // When the descriptor carries no point, the track's first point becomes the
                     // target.
                     if (target == null) {
                        target = track.getPoint(0);
                     }

                     // Only a TrackPoint target becomes the track's tail; other coordinates leave
                     // tail unchanged.
                     if (target instanceof TrackPoint) {
                        track.tail = (TrackPoint)target;
                     }

                     // Offline maps are told to select the index for the target point.
                     if (this.descriptor instanceof OfflineMap) {
                        OfflineMap offlineMap = (OfflineMap)this.descriptor;
                        offlineMap.selectIndexForPoint(target);
                     }

                     // onTrackLocated is skipped when the descriptor is the same object as the
                     // current track descriptor.
                     if (TrackOpenDialog.this.owner.getCurrentTrack() != this.descriptor) {
                        TrackOpenDialog.this.owner.self.onTrackLocated(this.descriptor, target);
                     }

                     // onTrackReady runs before renameWithStats, so the hook receives the track
                     // before it is renamed.
                     TrackOpenDialog.this.owner.self.onTrackReady(track);
                     TrackUtils.renameWithStats(track, false);
                  }

                  @Override
                  public void onComplete() {
                     AppController.setTicker(false, StringTable.loadingTrack);
                     if (this.error != null) {
                        this.error.printStackTrace();
                        AppLog.logError(StringTable.err0096OpenTrackAlt, this.error);
                     }

                  }
               }
            }
         };
         TaskExecutor.runDefault(loadTask);
      }

      @Override
      public void onCancel() {
         AppController.showMainScreen();
      }
   }

   @Override
   public String toString() {
      return "TrackManagementDialog(" + super.toString() + ")";
   }
}
