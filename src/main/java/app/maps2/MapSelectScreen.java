/*
 * Abstract list screen that offers the maps covering one point or a set of points and reports the
 * chosen map to the subclass through onCandidateSelected. Callers fill the candidates with
 * setCandidate or setCandidateList, or with loadCandidatesAsync on the default executor, and then
 * call resolveSelection. resolveSelection either shows the list or reports directly when exactly
 * one map remains. A command reports the highlighted map, or -1 and null for any other command or
 * when there are no candidates.
 */
package app.maps2;

import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.core.AppLog;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import app.geo2.Coordinate;
import app.ui3.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import shared.onyx.lang.StringTable;

public abstract class MapSelectScreen extends List implements CommandListener {
    private static final Command defaultCommand3 = AppController.cmdSelect;
    private static final Command okCommand = new Command(StringTable.selection, 4, 2);
    /**
     * The single point, or the first point of the list, that resolveSelection tests against the
     * current map.
     */
    Coordinate selectedItem;
    MapDescriptor2[] candidates;
    MapDescriptor2 currentMap;

    public MapSelectScreen() {
        super(StringTable.chooseMap, 3);
        addCommand(defaultCommand3);
        addCommand(okCommand);
        setCommandListener(this);
    }

    private void notifySelection(int index, MapDescriptor2 map) {
        onCandidateSelected(index, map);
    }

    public void commandAction(Command command, Displayable screen) {
        // index of the highlighted list entry
        int selected = getSelectedIndex();
        // Only commands of style 4 or 1 report a map, and only when candidates exist.
        if (candidates != null && candidates.length != 0 && (command.getStyle() == 4 || command.getStyle() == 1)) {
            // A negative index, meaning nothing is highlighted, reports a null map.
            notifySelection(selected, selected < 0 ? null : candidates[selected]);
        } else {
            notifySelection(-1, null);
        }
    }

    public void setCandidateList(ObjectList<Coordinate> points, MapDescriptor2 map) {
        currentMap = map;
        // An empty point list leaves selectedItem null.
        selectedItem = points.size() > 0 ? points.elementAt(0) : null;
        candidates = OfflineMap.filterByPoints(OfflineMap.listMaps(3), points);
    }

    public void setCandidate(Coordinate point, MapDescriptor2 map) {
        currentMap = map;
        selectedItem = point;
        candidates = OfflineMap.filterByPoint(OfflineMap.listMaps(3), point);
    }

    public abstract void onCandidateSelected(int index, MapDescriptor2 map);
    
    public void resolveSelection() {
        if (candidates == null) {
            append(StringTable.noMapsAvailable, null);
            AppController.getPlatform().setCurrent(this);
            return;
        }
        OfflineMap cur;
        for (int i = 0; i < candidates.length ; i++) {
            cur = (OfflineMap) currentMap;
            // When the current map is among the candidates and indexOfPoint for the selected point
            // is below 2, the list shrinks to the current map alone, so it is reported without
            // showing the list.
            if (cur != null && candidates[i].equals(cur) && cur.indexOfPoint(selectedItem) < 2) {
                candidates = new MapDescriptor2[]{currentMap};
                break;
            }
        }

        if (candidates.length > 1) {
            int selection = -1, i = 0;
            MapDescriptor2 map;
            while (i < candidates.length) {
                map = candidates[i];
                boolean equals = map.equals(currentMap);
                String title;
                // Maps with type bit 8 get a "net." prefix and downloadable maps a "3d." prefix;
                // the bit test comes first.
                if ((map.type & 8) != 0) {
                    title = "net." + map.nickName;
                } else if (map.isDownloadable()) {
                    title = "3d." + map.nickName;
                } else {
                    title = map.nickName;
                }
                append(title, IconLoader.getMapIcon(false, true, equals, false));
                // Remembers the current map's row so it is highlighted when the list opens.
                if (equals) selection = i;
                i++;
            }

            if (selection >= 0) setSelectedIndex(selection, true);
            AppController.getPlatform().setCurrent(this);
        } else if (candidates.length == 1) {
            notifySelection(0, candidates[0]);
        } else {
            append(StringTable.noMapsAvailable, null);
            AppController.getPlatform().setCurrent(this);
        }
    }

    /**
     * The candidates are computed off the UI flow, and resolveSelection runs on completion only if
     * no error occurred; errors are printed and logged instead.
     */
    public void loadCandidatesAsync(final ObjectList<Coordinate> points, final MapDescriptor2 map) {
        TaskExecutor.runDefault(new Task() {
            public void onInit() {
                setCandidateList(points, map);
            }

            public void onComplete() {
                if (error == null) resolveSelection();
                else {
                    error.printStackTrace();
                    AppLog.logError(StringTable.err0096OpenTrackAlt + " (MapList)", error);
                }
            }
        });
    }
}
