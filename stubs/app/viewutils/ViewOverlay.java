// Stand-in for androidx.transition's ViewOverlayImpl interface (renamed app.viewutils.ViewOverlay by this project): the type ViewUtils.getOverlay returns; no caller uses its members.
package app.viewutils;

interface ViewOverlay {
}
