/*
 * Lists incomplete map downloads in a form and lets the user delete one or hand its link to the
 * host app. A RefreshStarter fills the screen: the constructor calls start(this), and setContent,
 * the RefreshTarget callback, rebuilds every row from the list it receives. It also keeps that
 * list for later deletions. The ticker doubles as a busy flag, so only one delete runs at a time.
 * Opening a link registers a callback that starts the listener again.
 */
package app.downloads;

import android.widget.TextView;

import app.core.AppLog;
import app.core.Applicable;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;

import app.maps.IncompleteDownload;
import app.maps.MapUrl;

import refresh.RefreshStarter;
import refresh.RefreshTarget;

import app.ui.CommandItem;
import app.ui.EntryGroup;
import app.ui.ItemEntry;
import app.ui.Visualisation;

import app.ui3.AppController;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TitledContainer;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppHost;

public class ItemListScreen extends VisualisedForm 
   implements RefreshTarget<IncompleteDownload>
{
   private ObjectList<IncompleteDownload> items;
   private RefreshStarter<IncompleteDownload> listener;
   private AppHost app;
   
   public ItemListScreen(AppHost app,
      RefreshStarter<IncompleteDownload> listener)
   {
      super(StringTable.incompleteDownloads, 
    	 Visualisation.NONE);
      // Clearing the ticker leaves deleteItem's busy guard open from the start.
      setTicker(null);
      this.listener = listener;
      this.app = app;
      addCommand(AppController.cmdSelect);
      // Any command on this form, including the select command, just closes the screen.
      setCommandListener(new CommandListener()
      {
         @Override
         public void commandAction(Command item, Displayable slot)
         {
            close();
         }
         
      });
      listener.start(this);
   }
   
   private Item buildRow(final IncompleteDownload item)
   {
      StringItem pathLabel = new StringItem("", item.getPath());
      TitledContainer<TextView> deleteButton = 
    	 new CommandItem("X")
      {
         @Override
         protected void onPressed()
         {
           ItemListScreen.this.deleteItem(item);
         }
      };
      deleteButton.setColor(-63488);
      CommandItem openButton = 
    	 new CommandItem(">>")
      {
         @Override
         protected void onPressed()
         {
            if(item.getLink() != null)
            {
    	       ItemListScreen.this.onItemAction(item.getLink().getSource());
            }
         }
      };
      // Row layout: the path takes weight 99 and each button takes weight 1. When the download has
      // no link, the open button is left out as a null entry.
      return new EntryGroup(new ItemEntry[]
      {
         new ItemEntry(pathLabel, 99),
         (item.getLink() == null) ? null: new ItemEntry(openButton, 1),
         new ItemEntry(deleteButton, 1)
      });
   }
   
   private void deleteItem(final IncompleteDownload item)
   {
      // A running deletion keeps the ticker set, so further presses are ignored until onComplete
      // clears it.
      if(getTicker() != null)
      {
         return;
      }
      setTicker(new Ticker(StringTable.delete + "..."));
      TaskExecutor.runDefault(new Task()
      {
         @Override
         public void onInit() throws InterruptedException
         {
        	 Thread.sleep(2 * 1000);
            item.deleteFiles();
            // The item is removed from the shared list in onComplete, where the list is redrawn.
         }
         
         public void onComplete()
         {
            setTicker(null);
            // On failure the item stays in the list; in both cases the form is rebuilt from items.
            if(error != null)
            {
               AppLog.logError(
                  StringTable.delete + " " + item.getPath(), 
                  error);
            }
            else
            {
               items.remove(item);
            }
            setContent(items);
         }
      }); 
   }
   
   public void onItemAction(MapUrl url)
   {
	  final ItemListScreen screen = this;
	  // The callback restarts the listener on this same screen, the same call the constructor
	  // makes to fill it.
	  url.setCallback(new Applicable()
	  {
		@Override
		public void apply()
		{
		   screen.listener.start(screen);
		}
		 
	  });
      app.handleUrl(url);
   }

   @Override
   public void setContent(ObjectList<IncompleteDownload> content)
   {
      items = content;
      deleteAll();
      // An empty list shows only the placeholder text, and the loop then adds nothing.
      if(content.size() == 0)
      {
         append(StringTable.noIncomplete);
      }
      for(IncompleteDownload d : content)
      {
    	 append(buildRow(d));
      }
   }
   
}
