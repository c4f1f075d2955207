/*
 * Display-thread step that installs a newly loaded list on a refresh target and then clears the
 * loading ticker that ContentLoader.start set.
 */
package refresh;

import app.core.ObjectList;

class ContentSwap<T> implements Runnable {

  ///////////////////////////////////////////////////////////////////////////

  private RefreshTarget<T> target;
  private ObjectList<T> content;

  ///////////////////////////////////////////////////////////////////////////

  ContentSwap(RefreshTarget<T> target, ObjectList<T> content) {
    this.target = target;
    this.content = content;
  }

  ///////////////////////////////////////////////////////////////////////////

  public void run() {
    target.setContent(content);
    // Passing null removes the ticker.
    target.setTicker(null);
  }

}
