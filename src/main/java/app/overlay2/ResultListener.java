/*
 * Callback interface that receives a ModalHost as its single result.
 */
package app.overlay2;

import app.ui.ModalHost;

public interface ResultListener {

  void onResult(ModalHost result);

}
