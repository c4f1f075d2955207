/*
 * Entry point a refresh target is handed to ask for its content to be reloaded.
 */
package refresh;

public interface RefreshStarter<T> {
  
  void start(RefreshTarget<T> target);
  
}
