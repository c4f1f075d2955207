/*
 * Adds two rows to the host's quaternary tool menu when loaded. One opens a folder browser over
 * the host's history, or shows an information alert when the history has no entries; the other
 * opens a folder browser over the host's bookmarks. Both listeners capture the host given to load
 * and read its history or bookmarks only when clicked. The host is also held in a static field
 * from load until unload.
 */
package app.history2;

import app.core.CollectionUtils;
import app.core.MenuItem2;
import app.history.FolderBrowserForm;
import app.license.ContentLicense;
import app.menu2.ItemListener;
import app.menu2.MenuItemDef;
import app.plugin.Plugin;
import app.ui.Visualisation;
import app.ui3.AppActions;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

//--------------------------------------------------------------
//--------------------------------------------------------------

public class HistoryPlugin implements Plugin
{
 //--------------------------------------------------------------

 private static AppHost mapContext=null;

 //--------------------------------------------------------------

 public HistoryPlugin() { }

 //--------------------------------------------------------------

 @Override
 public void unload(AppHost ctx)
 { 
  // Only clears the static reference; the rows added in load keep the host they captured.
  mapContext=null;
 }

 //--------------------------------------------------------------
 
 @Override
 public ContentLicense getRequirement()
 { return(null); }

 //--------------------------------------------------------------
 
 @Override
 public String getName()
 { return("History"); }

 @Override
 public String toString()
 { return("History"); }
 
 //--------------------------------------------------------------
 
 @Override
 public void load(final AppHost host)
 {
  // Must be set before the second row is added, because that row is registered through this static
  // field rather than through the parameter.
  mapContext=host;

  // history entry: shows an alert when the canvas has no elements

  host.getMenus().getQuaternaryTool().addRow(new MenuItemDef(MenuItem2.HISTORY, new ItemListener()
  {
   @Override
   public void onAction(Object context)
   {
    // Checked on each click, so entries added after load are counted.
    if(CollectionUtils.isArrayEmpty(host.getHistory().getEntries()))
     {
      AppActions.showAlert(StringTable.information,StringTable.historyEmpty);
     }
    else
     {
      // Both browsers open as a transparent overlay through the application's map controller.
      FolderBrowserForm plv=new FolderBrowserForm(host.getHistory(),Visualisation.TRANSPARENT_OVERLAY);
      AppContext.getApplication().getMapController().openForm(plv);
     }
   }
  }),true);

  // directory entry: browses the renderer

  mapContext.getMenus().getQuaternaryTool().addRow(new MenuItemDef(MenuItem2.DIRECTORY, new ItemListener()
  {
   @Override
   public void onAction(Object context)
   {
    FolderBrowserForm plv=new FolderBrowserForm(host.getBookmarks(),Visualisation.TRANSPARENT_OVERLAY);
    AppContext.getApplication().getMapController().openForm(plv);
   }
  }),true);
 }
}

//--------------------------------------------------------------
// end of file
//--------------------------------------------------------------
