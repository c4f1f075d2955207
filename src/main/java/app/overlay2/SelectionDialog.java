/*
 * Shows commands as a list of rows, each with a label and an icon, and turns a selection into a
 * call to the abstract onCommand. The static show wraps this in a subclass that forwards the
 * chosen command, together with the given form, to a CommandListener.
 */
package app.overlay2;

import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.core.ObjectList;
import app.ui.ListItemData;
import app.ui.Visualisation;

import java.util.Collection;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.VisualisedList;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import shared.onyx.lang.StringTable;

public abstract class SelectionDialog {

  public static Command BACK_COMMAND   = new Command(StringTable.back, 2, 1);
  public static Command SELECT_COMMAND = new Command("Select", 4, 1);

  private VisualisedList      menu;

  public SelectionDialog( String title, Collection<Command> cl ) {
    // The commands are copied into an ObjectList once, in iteration order, so row i of the menu
    // and labels.get(i) refer to the same command.
    ObjectList<Command> labels = new ObjectList( cl );
    menu = new VisualisedList( title, Visualisation.NONE );
    for( Command itemLabel : labels ) {
      menu.addItem( toItem( itemLabel ) );
    }
    menu.addCommand( BACK_COMMAND );
    menu.setDefaultCommand( SELECT_COMMAND );
    menu.setCommandListener( new CommandListener() {
      @Override
      public void commandAction(Command c, Displayable f ) {
        if(c == BACK_COMMAND) {
          menu.resetVisualisation();
          return;
        }
        // Reached for the default select command and for any other command that is not back. The
        // command passed on is the selected row's command, not c.
        int i = menu.getSelectedIndex();
        Command item = labels.get( i );
        menu.resetVisualisation();
        onCommand(item);
      }
    });
  }

  private ListItemData toItem( Command l ) {
    return new ListItemData( l.getLabel(), createIcon( l ) );
  }

  /**
   * The icon is the command's own image if it has one, otherwise its description loaded as an icon
   * file name, otherwise start.svg.
   */
  private Image createIcon( Command l ) {
    if(l.getImage() != null) {
      return l.getImage();
    }
    else {
      return l.getDescription() != null ? loadIcon( l.getDescription() ) : getDefaultIcon();
    }
  }

  private Image getDefaultIcon() {
    return loadIcon("start.svg");
  }

  protected abstract void onCommand(Command l);

  public static void show(String title, Collection<Command> labels,  final Displayable form, final CommandListener callback) {
    SelectionDialog dlg = new SelectionDialog(title,labels) {
      @Override
      protected void onCommand(Command item) {
        callback.commandAction(item,form);
      }
    };
    dlg.display();
  }

  public void display(  ) {
    menu.showEffect( null );
  }

  private Image loadIcon( String filename ) {
    return AppBootstrap.getHandler().loadImage( AppBootstrap.getHandler().getResources().boxSmall, BackgroundStyle.PRESET_BLUE_PLAIN, filename );
  }
}
