/*
 * Listener for the reset prompt. It keeps the callback, property name, property store and restart
 * flag. On the confirm command it queues a RemoveConfirmTask that performs the reset in the
 * background; any other command does nothing here.
 */
package settings;

import app.core.TaskExecutor;
import app.core.TripleCallback;
import app.core2.AppRoot;
import app.ui3.AppActions;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class RemoveConfirm implements CommandListener {
  final TripleCallback callback;
  final String name;
  final AppRoot manager;
  final boolean restartNeeded;

  RemoveConfirm(TripleCallback target, String name, AppRoot p, boolean restart) {
    this.callback = target;
    this.name = name;
    this.manager = p;
    this.restartNeeded = restart;
  }

  public void commandAction(Command cmd, Displayable screen) {
    if (cmd == AppActions.cmdConfirm) {
      TaskExecutor.runDefault(new RemoveConfirmTask(this));
    }
  }
}
