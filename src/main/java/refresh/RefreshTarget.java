/*
 * Receiver of a refresh: it shows a progress ticker and accepts the loaded list.
 */
package refresh;

import app.core.ObjectList;

import javax.microedition.lcdui.Ticker;

public interface RefreshTarget<T> {
  
  void setTicker(Ticker msg);
    
  void setContent(ObjectList<T> list);

}
