// Stand-in for androidx.transition's GhostView (name kept in app.viewutils by this project): the type of the ghost ViewUtils.addGhost returns; no caller uses its members.
package app.viewutils;

interface GhostView {
}
