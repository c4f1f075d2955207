/*
 * Names the menus a TrackOperation may appear in, matched by isForMenu.
 */
package app.torlanor;

public enum TrackMenuType {

    OpenTrackMenu
    , CurrentTrackMenu
    , CurrentRecordingTrackMenu
    , CurrentPoiMenu

}
