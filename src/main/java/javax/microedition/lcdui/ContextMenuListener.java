/*
 * Gives context-menu handlers Android's OnCreateContextMenuListener type, adding no methods.
 */
package javax.microedition.lcdui;

import android.view.View;

public interface ContextMenuListener extends View.OnCreateContextMenuListener {
}
