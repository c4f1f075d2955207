/*
 * Listener for events raised across the app, with the shared event constants declared on the
 * interface so that implementers can use them without qualification. Each constant is a distinct
 * Event instance. Event.matches compares roots by reference, so a new Event built with the same
 * name string would not match these constants; the names serve only as the text returned by
 * toString.
 */
package fendelor.apps.common;

public interface AppEventListener {
  public static final Event trackOpened = new Event("EVENT_TRACK_OPENED");
  public static final Event trackClosed = new Event("EVENT_TRACK_CLOSED");
  public static final Event trackStart = new Event("EVENT_TRACK_START");
  public static final Event trackStop = new Event("EVENT_TRACK_STOP");
  public static final Event trackEditChanged = new Event("EVENT_TRACK_EDIT_CHANGED");
  public static final Event trackEditFinished = new Event("EVENT_TRACK_EDIT_FINISHED");
  public static final Event trackPause = new Event("EVENT_TRACK_PAUSE");
  public static final Event trackDialogOpened = new Event("EVENT_TRACK_DIALOG_OPENED");
  public static final Event mapOpened = new Event("EVENT_MAP_OPENED");
  public static final Event trackDeleted = new Event("EVENT_TRACK_DELETED");
  public static final Event appStarted = new Event("EVENT_APP_STARTED");
  public static final Event requestSync = new Event("EVENT_REQUEST_SYNC");
  public static final Event appPaused = new Event("EVENT_APP_PAUSED");

  void onEvent(Event event, Object o);
}
