/*
 * Builds the app's main menu pages and dispatches their actions. The constructor first attaches
 * Checker predicates, then creates each top-level page on the MenuPage host through createMenu,
 * adds its rows and updates it. The NMS page is created only on non-iPhone builds that support
 * NMS; loadNmsData fills it later by loading records on the NMS executor and rebuilding the page
 * in populateNms. The MenuItemDef fields all use this object as their listener, so onAction tells
 * the clicked item apart by reference. The ToolSet getters hand selected pages, or containers from
 * other screens, to the host.
 */
package ui;

import settings.AppSettings;
import app.core.AppLog;
import app.core.MenuItem2;
import app.map4.MapLayer;
import app.core.ExecutorId;
import app.core.ObjectList;
import app.core.Plugin;
import app.core.Task;
import app.core.TaskExecutor;
import app.core.CountdownQueue;
import app.core2.VersionInfo;
import app.dial.NmsRecord;
import app.geo.SearchPage;
import app.geo3.RendererRegistry;
import app.io.ServerUrls;
import app.downloads.MapsLauncher;
import app.menu2.Checker;
import app.menu2.ItemListener;
import app.menu2.MenuContainer;
import app.menu2.MenuDecorator;
import app.menu2.MenuItemDef;
import app.menu2.MenuItemPair;
import app.menu2.MenuPage;
import app.menu2.MenuRow;
import app.menu2.RowListener;
import services.Services;
import app.service2.Connection;
import app.track3.Track;
import app.torlanor.TrackCommands;
import app.torlanor.TrackMenuType;
import app.torlanor.TrackTarget;
import app.tracksearch.TrackSearchScreen;
import app.ui3.AppController;
import app.ui3.MainMenuScreen;
import app.ui3.AppActions;
import settings.SettingsScreen;
import shared.onyx.lang.StringTable;
import statistics.StatisticsScreen;
import ui.menu.CommandCategory;
import fendelor.apps.common.AppCommandView;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.apps.common.ToolSet;
import fendelor.apps.navBrowser.NavBrowser;
import javax.microedition.lcdui.List;

public class MainMenu implements ToolSet, ItemListener {

  /**
   * Written in loadNmsData's onInit on the NMS executor and read in its onComplete; it is null
   * before the first load and also when loading returns null.
   */
  private NmsRecord[] nmsRecords;
  /**
   * Collects each MenuItemDef made by createCommand; the named commands from createNamedCommand
   * are not added to it.
   */
  private final ObjectList<MenuItemDef> itemList = new ObjectList<MenuItemDef>();

  /**
   * Named commands carry a label and an icon but are built without a MenuItem2 source. Each of
   * these six heads a top-level page in the constructor, and field initializers run before the
   * constructor body, so all of them exist when it runs.
   */
  private final MenuItemDef mainMenuCmd = createNamedCommand("MENU", "home.svg");
  private final MenuItemDef searchCmd = createNamedCommand("SUCHE", "search_a.svg");
  private final MenuItemDef downloadCmd_s = createNamedCommand("SPEICHERN", "download.svg");

  private final MenuItemDef trackCmd_s = createNamedCommand("TRACK", "track.svg");
  private final MenuItemDef waypointCmd = createNamedCommand("WP", "wp.svg");

  private final MenuItemDef nmsCmd_s = createNamedCommand("NMS", "nms.svg");

  private final MenuItemDef gpsCmd = createCommand(MenuItem2.GPS);

  private final MenuItemDef showMapCmd = createCommand(MenuItem2.SHOW_MAP).setStyle(CommandCategory.FULLSCREEN);

  private final MenuItemDef workFlowCmd = createCommand(MenuItem2.HELP);

  private final MenuItemDef settingsCmd = createCommand(MenuItem2.PROPERTIES);

  private final MenuItemDef exitCmd = createCommand(MenuItem2.EXIT);
  private final MenuItemDef downloadCmd = createCommand(MenuItem2.DOWNLOAD);

  private final MenuItemDef ppdaSuchen = createCommand(MenuItem2.LOCAL_SEARCH);

  private final MenuItemDef beiEreignissen = createCommand(MenuItem2.SEARCH_RESULTS);

  private final MenuItemDef openTrack = createCommand(MenuItem2.SHOW_TRACK);
  private final MenuItemDef trackMapCmd = createCommand(MenuItem2.EDIT_TRACK);

  private final MenuItemDef trackAufnehmen = createCommand(MenuItem2.RECORD_TRACK);

  private final MenuItemDef tracks_s = createCommand(MenuItem2.TRACK_STATISTICS);

  private final MenuItemDef closeTrack = createCommand(MenuItem2.CLOSE_TRACK);
  private final MenuItemDef statisticsCmd = createCommand(MenuItem2.OPEN_FILE);
  private final MenuItemDef setTarget = createCommand(MenuItem2.SET_TARGET);
  private final MenuItemDef deleteTarget = createCommand(MenuItem2.REMOVE_TARGET);
  private final MenuItemDef wpAdd = createCommand(MenuItem2.ADD_WAYPOINT);
  private final MenuItemDef waypoint_s = createCommand(MenuItem2.WAYPOINT_LIST);

  private final MenuItemDef mapUpdate = createCommand(MenuItem2.MAP_MENU1);

  private final MenuItemDef saveMapArea = createCommand(MenuItem2.MAP_MENU2);

  private final MenuItemDef deleteMapArea = createCommand(MenuItem2.CLOSE_MAP_MENU);

  private final MenuItemDef saveMapTrack = createCommand(MenuItem2.MAP_MENU3);
  private final MenuItemDef saveLocationData = createCommand(MenuItem2.WAYPOINT_MENU);

  private final MenuItemDef trackDownload_s = createCommand(MenuItem2.DOWNLOAD_MENU2);

  private final MenuItemDef nmsSendMenuItem = createCommand(MenuItem2.NMS_SEND_MENU);

  private final MenuItemDef fileMenuItem = createCommand(MenuItem2.FILE_MENU);

  private final MenuItemDef nmsSosItem = createCommand(MenuItem2.NMS_SOS);

  private final MenuItemDef downloadNmsItem = createCommand(MenuItem2.DOWNLOAD_NMS);

  /**
   * These two are appended as children to every page row by createMenu's listener, and onAction
   * recognises them through MenuItemPair.getSecond.
   */
  private final MenuItemDef zusatzfunktionen = createNamedCommand(StringTable.quickCommands, null);
  private final MenuItemDef onlineHilfe = createNamedCommand(StringTable.onlineHelp, "help.svg");

  private final MenuPage host;
  private final MenuContainer menu;
  private final MenuContainer menuSearch;
  private final MenuContainer menuLoad_s;
  private final MenuContainer menuNMS_s;
  private final MenuContainer menuWP;
  /**
   * Not final: it stays null unless the constructor's NMS condition holds, and populateNms returns
   * early while it is null.
   */
  private MenuContainer menuSave_s;

  /**
   * Adds cmd to the host and wraps the resulting entry. When its row is created, the listener
   * appends the quick-command and online-help children and calls registerHelpInfo with the parent
   * item and its source. The listener reads the two fields at row-creation time, not when
   * createMenu is called.
   */
  private MenuContainer createMenu(MenuPage host, MenuItemDef cmd) {
    return MenuDecorator.wrap(host.addItem(cmd), new RowListener() {

      @Override
      public void onRowCreated(MenuItemDef parent, MenuRow row) {
        row.addChild(zusatzfunktionen);
        row.addChild(onlineHilfe);
        registerHelpInfo(parent, parent.getSource());
      }
    });
  }

  public MainMenu(MenuPage host) {
    this.host = host;
    // Checkers are attached to the item definitions before any page holding those items is built.
    initFilters();

    this.menu = createMenu(host, mainMenuCmd);
    menu.addRow(showMapCmd, false);
    menu.addRow(gpsCmd, false);
    menu.addRow(settingsCmd, false);
    menu.addRow(workFlowCmd, false);
    // devices reporting flag 1024 get no exit entry
    if (!DeviceInfo.getInstance().hasFlag(1024)) {
      menu.addRow(exitCmd, false);
    }
    // Each page is updated once, after all of its rows are added. The static rows here are added
    // with false, while populateNms adds its generated rows with true.
    menu.update();

    this.menuSearch = createMenu(host, searchCmd);
    menuSearch.addRow(ppdaSuchen, false);
    menuSearch.addRow(beiEreignissen, false);
    menuSearch.update();

    this.menuLoad_s = createMenu(host, downloadCmd_s);
    menuLoad_s.addRow(mapUpdate, false);
    menuLoad_s.addRow(saveMapArea, false);
    menuLoad_s.addRow(deleteMapArea, false);
    menuLoad_s.addRow(saveMapTrack, false);
    menuLoad_s.addRow(saveLocationData, false);
    menuLoad_s.addRow(trackDownload_s, false);
    menuLoad_s.update();

    this.menuNMS_s = createMenu(host, trackCmd_s);
    menuNMS_s.addRow(trackAufnehmen, false);
    menuNMS_s.addRow(trackMapCmd, false);
    menuNMS_s.addRow(openTrack, false);
    menuNMS_s.addRow(closeTrack, false);
    menuNMS_s.addRow(tracks_s, false);
    menuNMS_s.addRow(statisticsCmd, false);
    menuNMS_s.update();

    this.menuWP = createMenu(host, waypointCmd);
    menuWP.addRow(wpAdd, false);
    menuWP.addRow(waypoint_s, false);
    menuWP.addRow(setTarget, false);
    menuWP.addRow(deleteTarget, false);
    menuWP.update();

    // The NMS page gets no rows here; populateNms adds them once loadNmsData has loaded records.
    if (!AppSettings.instance.isIPhone() && AppContext.getApplication().supportsNms()) {
      this.menuSave_s = createMenu(host, nmsCmd_s);
    }
    menuWP.refresh();
  }

  /**
   * Attaches Checker predicates to items whose state depends on the app. tracks_s and closeTrack
   * share one instance, which returns true when there is no first track, while setTarget's
   * predicate returns the opposite.
   */
  private void initFilters() {
    Checker barker = new Checker() {

      @Override
      public boolean check() {
        Track track = AppContext.getApplication().getTrack().getFirstTrack();
        return track == null;
      }
    };
    // Returns true only when SearchPage has no result list and TrackSearchScreen reports no
    // results.
    Checker barker2 = new Checker() {

      @Override
      public boolean check() {
        List list = SearchPage.takeResultList();
        return list == null && !TrackSearchScreen.hasResults();
      }
    };
    beiEreignissen.setChecker(barker2);
    tracks_s.setChecker(barker);
    closeTrack.setChecker(barker);

    setTarget.setChecker(new Checker() {

      @Override
      public boolean check() {
        Track track = AppContext.getApplication().getTrack().getFirstTrack();
        return track != null;
      }
    });

    // Returns true when there is no first track or when it is not a single point. For example, a
    // one-point track gives false and a three-point track gives true.
    deleteTarget.setChecker(new Checker() {

      @Override
      public boolean check() {
        Track track = AppContext.getApplication().getTrack().getFirstTrack();
        return track == null || !track.hasSinglePoint();
      }
    });
  }

  /**
   * Despite its name, this reloads a new SettingsScreen through TaskExecutor.runDefault. onInit
   * does the reload; onComplete resets the display when the task's error field is null, and
   * otherwise logs the properties error string with that error.
   */
  private void initNmsSession() {
    final SettingsScreen settings = new SettingsScreen();
    TaskExecutor.runDefault(new Task() {

      @Override
      public void onInit() {
        settings.reload();
      }

      @Override
      public void onComplete() {
        if (error == null) {
          settings.resetDisplay();
        } else {
          AppLog.logError(StringTable.err0010Properties, error);
        }
      }
    });
  }

  /**
   * Scans the map view's child plugins for one whose category id equals the item's MenuItem2 id,
   * and returns the first match. It returns null for an item without a source or when no child
   * matches.
   */
  private Plugin findAppCommand(MenuItemDef cmd) {
    MenuItem2 id = cmd.getSource();
    if (id != null) {
      for (Plugin c : AppContext.getApplication().getMapView().getChildren()) {
        if (c.getCategory().getId() == id.getId()) {
          return c;
        }
      }
    }
    return null;
  }

  /**
   * Gets or creates the Plugin for id. If there is one, attaching it to the map view is queued as
   * a NavBrowser startup task on CountdownQueue.handler. Failures in creating the plugin and in
   * the later attach are caught and logged under separate tags, so neither one escapes into
   * createMenu's row listener.
   */
  private void registerHelpInfo(MenuItemDef item, MenuItem2 id) {
    try {
      final Plugin plug = item.getOrCreateCommand(id);
      if (plug != null) {
        NavBrowser.enqueueStartupTask(new Runnable() {

          @Override
          public void run() {
            try {
              AppContext.getApplication().getMapView().attach(plug);
            } catch (Exception e) {
              AppLog.logErrorTrace("#assignHelpInfoAndRegisterAppCommand-register", e);
            }
          }
        }, CountdownQueue.handler);
      }
    } catch (Exception e) {
      AppLog.logErrorTrace("#assignHelpInfoAndRegisterAppCommand", e);
    }
  }

  private MenuItemDef createNamedCommand(String name, String icon) {
    return new MenuItemDef(name, icon, this);
  }

  private MenuItemDef createCommand(MenuItem2 id) {
    MenuItemDef cmd = new MenuItemDef(id, this);
    itemList.add(cmd);
    return cmd;
  }

  /**
   * Dispatches by reference equality against the fields above, and only the first matching branch
   * runs. Sources that match none are ignored, including MenuItemPairs whose second item is
   * neither child. Rows built in populateNms carry their own listener and do not reach this
   * method.
   */
  @Override
  public void onAction(Object source) {
    if (source == showMapCmd) {
      AppContext.getApplication().getMapController().showMap();
    } else if (source == gpsCmd) {
      AppContext.getApplication().openGpsScreen();
    } else if (source == settingsCmd) {
      initNmsSession();
    } else if (source == workFlowCmd) {
      AppContext.getApplication().showMainMenuScreen();
    } else if (source == exitCmd) {
      AppContext.getApplication().confirmExit();
    } else if (source == downloadCmd) {
      RendererRegistry.resetRenderer();
    } else if (source == beiEreignissen) {
      // The result list is shown only if one is available at the time of the click; otherwise
      // nothing happens.
      List list = SearchPage.takeResultList();
      if (list != null) {
        AppController.getPlatform().setCurrent(list);
      }
    } else if (source == ppdaSuchen) {
      AppContext.getApplication().openSearch();
    } else if (source == mapUpdate) {
      AppActions.openLink(ServerUrls.mapPackagesWiki);
    } else if (source == saveMapArea) {
      AppContext.getApplication().reload();
    } else if (source == deleteMapArea) {
      AppContext.getApplication().startLocation();
    } else if (source == saveMapTrack) {
      AppContext.getApplication().hideDialog();
    } else if (source == saveLocationData) {
      AppContext.getApplication().publishSearchSources();
    } else if (source == trackDownload_s) {
      MapsLauncher.openIncompleteDownloads(AppContext.getApplication(), false);
    } else if (source == openTrack) {
      AppContext.getApplication().getTrack().pause();
    } else if (source == closeTrack) {
      AppContext.getApplication().getTrack().discard();
    } else if (source == trackAufnehmen) {
      AppContext.getApplication().getMapController().recordTrack();
    } else if (source == trackMapCmd) {
      // zoomToFit runs for any map controller; track editing is added only when the controller is
      // a MapLayer.
      AppContext.getApplication().getMapController().zoomToFit();
      if (AppContext.getApplication().getMapController() instanceof MapLayer) {
        ((MapLayer) AppContext.getApplication().getMapController()).editTrack();
      }
    } else if (source == statisticsCmd) {
      StatisticsScreen.openStatistics();
    } else if (source == tracks_s) {
      TrackCommands.showMenu(AppContext.getApplication(), TrackMenuType.CurrentTrackMenu,
              new TrackTarget(AppContext.getApplication().getTrack().getFirstTrack()));
    } else if (source == setTarget) {
      AppContext.getApplication().setLocationAsTarget();
    } else if (source == deleteTarget) {
      AppContext.getApplication().getTrack().discard();
    } else if (source == downloadNmsItem) {
      Connection conn = Services.getInstance().createConnection();
      // The install prompt shows only when a connection exists and is not connected.
      if (conn != null && !conn.isConnected()) {
        conn.offerInstall();
      }
    } else if (source == fileMenuItem) {
      AppContext.getApplication().disableInput();
    } else if (source == nmsSosItem) {
      AppContext.getApplication().openNmsEditor(null, false);
    } else if (source == nmsSendMenuItem) {
      AppContext.getApplication().openNmsEditor(null, true);
    } else if (source instanceof MenuItemPair) {
      MenuItemPair pair = (MenuItemPair) source;
      if (pair.getSecond() == zusatzfunktionen) {
        try {
          // Only the matching plugin, if one is found, is shown in an AppCommandView. Exceptions
          // from the lookup or from showing it are logged rather than thrown.
          Plugin plug = findAppCommand(pair.getFirst());
          if (plug != null) {
            new AppCommandView(new Plugin[]{plug}, true).show();
          }
        } catch (Exception e) {
          AppLog.logErrorTrace("Launch AppCmd failed!", e);
        }
      } else if (pair.getSecond() == onlineHilfe) {
        MenuItem2 id = pair.getFirst().getSource();
        if (id != null) {
          // The item's own menu key is opened when it has one; otherwise the URL built for the
          // main wiki page is opened. Items without a MenuItem2 source open nothing.
          AppActions.openPlatformUrl(id.getMenuKey() != null ? id.getMenuKey() : ServerUrls.getInstance().buildUrl(ServerUrls.mainPageWiki));
        }
      }
    }
  }

  /**
   * Rebuilds the NMS page from the loaded records. It clears the page and resets NMS_SOS's child
   * counter before creating children. It then adds one row per record that is both priority and
   * silent, and each row opens the editor for its own record. If no record qualified, the generic
   * SOS row is added instead, and the send, file and download rows always follow. For example,
   * records [priority+silent, priority only] produce one generated row followed by send, file and
   * download, four rows in all.
   */
  private void populateNms(NmsRecord[] records) {
    if (menuSave_s == null) {
      return;
    }
    menuSave_s.clear();
    MenuItem2.NMS_SOS.resetChildCounter();
    for (int i = 0; i < records.length; i++) {
      if (records[i].isPriority() && records[i].isSilent()) {
        // Copied to a final local so that the anonymous listener captures this record rather than
        // the loop index.
        final NmsRecord record = records[i];
        // A null message becomes the empty string, so the child always gets a non-null text.
        MenuItem2 c = MenuItem2.NMS_SOS.createChild(records[i].getName(), records[i].getMessage() != null ? records[i].getMessage() : "");
        MenuItemDef item = new MenuItemDef(c, new ItemListener() {

          @Override
          public void onAction(Object source) {
            AppContext.getApplication().openNmsEditor(record, true);
          }
        });
        menuSave_s.addRow(item, true);
      }
    }
    // getCount is zero here only when no record qualified, because the page was cleared above.
    if (menuSave_s.getCount() == 0) {
      menuSave_s.addRow(nmsSosItem, false);
    }
    menuSave_s.addRow(nmsSendMenuItem, false);
    menuSave_s.addRow(fileMenuItem, false);
    MenuRow mi = menuSave_s.addRow(downloadNmsItem, false);

    // The download row is checked only when a connection exists and is connected. That is the
    // opposite of the case in which onAction offers installation for the same item.
    Connection conn = Services.getInstance().createConnection();
    mi.setChecked(conn != null && conn.isConnected());

    menuSave_s.update();
  }

  /**
   * Calls loadByFlags(256) on the NMS executor and rebuilds the page in onComplete; a null result
   * leaves the page as it was. The catch here covers only exceptions thrown while submitting the
   * task.
   */
  public void loadNmsData() {
    try {
      TaskExecutor.runOn(new Task() {

        @Override
        public void onInit() {
          nmsRecords = NmsRecord.loadByFlags(256);
        }

        @Override
        public void onComplete() {
          if (nmsRecords != null) {
            populateNms(nmsRecords);
          }
        }
      }, ExecutorId.NMS);
    } catch (Exception e) {
      AppLog.logErrorTrace("NMS not found!", e);
    }
  }

  /**
   * Sets the host title to the edition name; a null host is skipped.
   */
  public void refresh() {
    if (this.host != null) {
      this.host.setTitle(VersionInfo.getEditionName());
    }
  }

  /**
   * getPrimaryTool returns menuWP, getDefaultTool returns menuNMS_s and getQuaternaryTool returns
   * menuSearch. The secondary and tertiary tools come from static getters on MainMenuScreen and
   * SettingsScreen.
   */
  @Override
  public MenuContainer getPrimaryTool() {
    return menuWP;
  }

  @Override
  public MenuContainer getDefaultTool() {
    return menuNMS_s;
  }

  @Override
  public MenuContainer getSecondaryTool() {
    return MainMenuScreen.getExtension();
  }

  @Override
  public MenuContainer getTertiaryTool() {
    return SettingsScreen.getCache();
  }

  @Override
  public MenuContainer getQuaternaryTool() {
    return menuSearch;
  }
}
