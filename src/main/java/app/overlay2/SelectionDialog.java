package app.overlay2;

import app.bootstrap.AppBootstrap;
import app.core.BackgroundStyle;
import app.core.ObjectList;
import app.ui.ListItemData;
import app.ui.Visualisation;

import java.util.Collection;

import javax.microedition.lcdui.g0_2;
import javax.microedition.lcdui.n_2;
import javax.microedition.lcdui.o0_2;
import javax.microedition.lcdui.o_2;
import javax.microedition.lcdui.u_2;

import shared.onyx.lang.StringTable;

public abstract class SelectionDialog {

  public static n_2 OK_COMMAND    = new n_2(StringTable.back, 2, 1);
  public static n_2 SELECT_COMMAND = new n_2("Select", 4, 1);

  private o0_2      menu;

  public SelectionDialog( String title, Collection<n_2> cl ) {
    ObjectList<n_2> labels = new ObjectList( cl );
    menu = new o0_2( title, Visualisation.NONE );
    for( n_2 itemLabel : labels ) {
      menu.K1( toItem( itemLabel ) );
    }
    menu.J1( OK_COMMAND );
    menu.n2( SELECT_COMMAND );
    menu.g2( new o_2() {
      @Override
      public void i0(n_2 c, u_2 f ) {
        if(c == OK_COMMAND) {
          menu.W1();
          return;
        }
        int i = menu.n();
        n_2 item = labels.get( i );
        menu.W1();
        onCommand(item);
      }
    });
  }

  private ListItemData toItem( n_2 l ) {
    return new ListItemData( l.f(), createIcon( l ) );
  }

  private g0_2 createIcon( n_2 l ) {
    if(l.d() != null) {
      return l.d();
    }
    else {
      return l.e() != null ? loadIcon( l.e() ) : getDefaultIcon();
    }
  }

  private g0_2 getDefaultIcon() {
    return loadIcon("start.svg");
  }

  protected abstract void onCommand(n_2 l);

  public static void show(String title, Collection<n_2> labels,  final u_2 form, final o_2 callback) {
    SelectionDialog dlg = new SelectionDialog(title,labels) {
      @Override
      protected void onCommand(n_2 item) {
        callback.i0(item,form);
      }
    };
    dlg.display();
  }

  public void display(  ) {
    menu.q2( null );
  }

  private g0_2 loadIcon( String filename ) {
    return AppBootstrap.getHandler().loadImage( AppBootstrap.getHandler().getSettings().theme, BackgroundStyle.PRESET_BLUE_PLAIN, filename );
  }
}
