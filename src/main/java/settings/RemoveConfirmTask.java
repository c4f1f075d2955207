/*
 * Background reset of one property. onInit tells the callback the value became empty, with a null
 * old value, then stores an empty string. onComplete switches to fullscreen when a restart is
 * needed, or logs the error field when it is set.
 */
package settings;

import app.core.AppLog;
import app.core.Task;
import app.core.TripleCallback;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

class RemoveConfirmTask extends Task {

  final RemoveConfirm confirm;

  RemoveConfirmTask(RemoveConfirm confirm) {
    this.confirm = confirm;
  }

  public void onInit() {
    if (confirm.callback != null) {
      confirm.callback.onEntry(confirm.name, null, "");
    }

    confirm.manager.setProperty(confirm.name, "");
  }

  public void onComplete() {
    if (error == null) {
      if (confirm.restartNeeded) {
        AppContext.getApplication().setFullscreen(true);
      }
    }
    else {
      AppLog.logError(StringTable.err0046RemoveProperty, error);
    }
  }

}
