/*
 * Shows place search results as a paged list and opens a chosen result for navigation. Typed text
 * reaches startSearch, which either shows a parsed coordinate at once or, after a delay, asks the
 * provider picked in searchMenu for a ListState cursor. The list is then filled with up to 16
 * items at a time plus previous/more rows. The results vector mirrors the item rows shifted by
 * offset, and a visible ticker or the loading flag blocks commands while work runs. Choosing a row
 * adds a history entry and either navigates directly or lets the user pick a map first.
 */
package app.geo;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.ExecutorId;
import app.core.ImageSpec;
import app.core.ObjectList;
import app.core.Task;
import app.core.TaskExecutor;
import app.core2.IconLoader;
import app.geo2.Coordinate;
import app.geo2.CoordinateParser;
import app.history.EntryOpener;
import app.history.LocationEntry;
import app.atlas.MapDescriptor2;
import app.atlas.OfflineMap;
import app.maps2.MapSelectScreen;
import app.poi.Poi;
import app.poi.PoiAction;
import app.track4.TrackManagementDialog;
import app.ui.ExpandableList;
import app.ui.ListItemData;
import app.ui3.AppController;
import settings.AppSettings;
import waypoint.ListState;
import waypoint.MapItem;
import waypoint.Provider;
import fendelor.apps.common.AppContext;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.DisplayManager;

import shared.onyx.lang.StringTable;

public abstract class SearchPage extends ExpandableList implements
CommandListener {

    /**
     * Bit flags for the flags field: FLAG_DIRECT makes openResult navigate without a map choice,
     * and FLAG_SINGLE_SELECT opens a lone result at once.
     */
    public static int FLAG_DIRECT = 1;
    public static int FLAG_SINGLE_SELECT = 1<<1;

    public static final Command detailsCommand = new Command(StringTable.detailsAction, Command.ITEM, 2);

    /**
     * Set only by the no-argument constructor and cleared by clearCurrent; while it is null,
     * publishResults and takeResultList do nothing useful.
     */
    private static SearchPage current = null;

    private static final Command moreCommand = new Command(StringTable.pageForward, 1, 1);

    private static final Command previousCommand = new Command(
            StringTable.pageBack, 1, 1);

    private static final Command closeCommand = AppController.cmdSelect;

    /**
     * The page lists its own rows, so every resultList call acts on this same instance.
     */
    private ExpandableList resultList = this;
    /**
     * Holds one item per result row: row r maps to results[r - offset], while previous, more and
     * header rows have no entry.
     */
    private Vector<MapItem> results = new Vector<MapItem>();
    /**
     * Assigned by each search task's onInit, then read forwards and backwards by paging.
     */
    private ListState resultCursor;
    private SearchPage activePage = null;
    /**
     * True from showLoadingTicker until the navigation task completes or resumeView runs;
     * meanwhile commandAction ignores paging and selection.
     */
    private boolean loading = false;
    // number of list rows shown before the first result (the "previous" entry)
    private int offset = 0;

    private int flags;
    private SearchMenu searchMenu;
    private Coordinate origin;
    private String lastQuery;
    /**
     * The most recent search task. An older task whose onComplete runs after a newer search began
     * sees the mismatch and leaves the list alone.
     */
    private Task pendingTask;

    public abstract boolean startNavigation(MapDescriptor2 map, Coordinate coord);

    public abstract MapDescriptor2 currentMap();

    public SearchPage() {
        this(0, StringTable.placeList);
        current = this;
    }

    /**
     * Starts with an empty header row, so a new page shows the no-hits text. The inner SearchMenu
     * routes coordinate entries to activePage.openResult and, when the closeSearchAfterLoad
     * setting is on, resets the page afterwards.
     */
    public SearchPage(int flags, String header) {
        super(StringTable.placeSearch, 369);
        setCommandListener(this);
        onItemHighlighted(1);
        addCommand(closeCommand);
        this.flags = flags;
        this.activePage = this;
        addQueryHeader("");
        this.searchMenu = new SearchMenu() {
            @Override
            public void searchAt(final String label, final Coordinate coord) {
                activePage.openResult(label, coord);
                if (AppSettings.closeSearchAfterLoad.isEnabled()) {
                    activePage.resetVisualisation();
                }
            }
        };
    }

    /**
     * Replaces the poi's actions with a single entry that passes the poi to EntryOpener.openPlace
     * with the application's bookmarks.
     */
    private void addContextMenu(final Poi poi) {
        final PoiAction menu[] = new PoiAction[1];
        menu[0] = new PoiAction(StringTable.addToFavorites) {
            @Override
            public void apply(final Poi poi) {
                new EntryOpener(AppContext.getApplication().getBookmarks())
                .openPlace(poi);
            }
        };
        poi.setActions(menu);
    }

    public static SearchPage getCurrent() {
        return current;
    }

    /**
     * Clears the page and reads up to 16 items forward from resultCursor. With init, the previous
     * row goes in before the items; otherwise it is inserted at row 0 afterwards. Example: a
     * cursor with 40 items first shows 16 item rows and a more row. After more, if the cursor
     * reports earlier items, the rows become previous, 16 items, more, with offset 1. A single
     * result under FLAG_SINGLE_SELECT is opened at once instead of being selected.
     */
    private void loadResults(final boolean init) {
        clearResults();

        if (init && resultCursor.hasPrevious()) {
            resultList.addCommand(previousCommand);
            resultList.insertLabel(0, previousCommand.getLabel(), null);
            offset = 1;
        }

        // results are shown in pages of 16 entries
        int ix = 0;
        while (resultCursor.hasNext()) {
            final MapItem item = resultCursor.next();
            final ListItemData data = createResultItem(item);
            resultList.addItem(data);
            results.addElement(item);
            ix++;
            if (ix == 16) {
                break;
            }
        }

        if (!init && resultCursor.hasPrevious()) {
            resultList.addCommand(previousCommand);
            resultList.insertLabel(0, previousCommand.getLabel(), null);
            if (offset == 0) {
                offset = 1;
            }
        }
        if (resultCursor.hasNext()) {
            resultList.addCommand(moreCommand);
            resultList.append(moreCommand.getLabel(), null);
        }

        if (results.size() == 1 && (flags & FLAG_SINGLE_SELECT)>0) {
            final MapItem item = results.elementAt(0);
            openResult(item.getKey(), item.getLocation());
        } else {
            final int listLen = resultList.size();
            // Styling and first-row selection are skipped when the list has one row or none.
            if (listLen > 1) {
                for (int i = 0; i < listLen; i++) {
                    resultList.onItemAction(i, AppController.fontSmallFaceA);
                }
                resultList.setSelectedIndex(0, true);
            }
        }
    }

    /**
     * Adds one non-result row with the no-hits text and the quoted query. results gets no entry
     * for it, so selecting it fails the bounds check in commandAction.
     */
    private void addQueryHeader(final String query) {
        ListItemData data = new ListItemData(
                StringTable.noHits,
                null,
                quote(query),
                -1, false, true);
        addItem(data);
    }

    /**
     * Walks the cursor backwards for up to 16 items and inserts each at position 0, so results
     * ends in forward order before the rows are built from it. offset becomes 1 only if a previous
     * row is added, since clearResults has reset it.
     */
    private void loadPreviousResults() {
        clearResults();
        int ix = 0;
        while (resultCursor.hasPrevious()) {
            final MapItem item = resultCursor.previous();
            results.insertElementAt(item, 0);

            ix++;
            if (ix == 16) {
                break;
            }

        }
        final int size = results.size();
        for (int i = 0; i < size; i++) {
            final MapItem item = results.elementAt(i);
            final ListItemData data = createResultItem(item);
            resultList.addItem(data);

        }
        if (resultCursor.hasPrevious()) {
            resultList.addCommand(previousCommand);
            resultList.insertLabel(0, previousCommand.getLabel(), null);
            offset = 1;
        }
        if (resultCursor.hasNext()) {
            resultList.addCommand(moreCommand);
            resultList.append(moreCommand.getLabel(), null);
        }
        if (resultList.size()>1) {
            resultList.setSelectedIndex(0, true);
        }
        AppController.getPlatform().setCurrent(resultList);
    }

    /**
     * Resets offset, rows and results together so the row-to-result mapping stays aligned.
     */
    private void clearResults() {
        offset = 0;
        clearList();
        results.removeAllElements();
    }

    /**
     * The distance is origin.distanceTo divided by 1000 and truncated, so 12345.6 shows as [12km].
     * Without an origin the text is empty.
     */
    private ListItemData createLocationItem(final Coordinate c) {
        final ImageSpec theme = IconLoader.theme.boxSmall;
        final String dist = origin !=null? "["+(int) (origin.distanceTo(c)/1000.0)+"km]" : "";
        final ListItemData data = new ListItemData(c.toString(), IconLoader.loadIcon(theme,
                BackgroundStyle.PRESET_DEFAULT, "poi.svg"), dist,
                -1, false, true);

        data.icons = new Command[] { SearchPage.detailsCommand };
        return data;
    }

    /**
     * Uses the same layout as createLocationItem, titled with the item key and showing the item's
     * own icon.
     */
    private ListItemData createResultItem(final MapItem item) {
        final ImageSpec theme = IconLoader.theme.boxSmall;
        final String dist = origin !=null? "["+(int) (origin.distanceTo(item.getLocation())/1000.0)+"km]" : "";
        final ListItemData data = new ListItemData(item.getKey(), IconLoader.loadIcon(theme,
                BackgroundStyle.PRESET_DEFAULT, item.getIcon()), dist,
                -1, false, true);

        data.icons = new Command[] { SearchPage.detailsCommand };
        return data;
    }

    /**
     * A null label, as from the coordinate form, is replaced by a formatted description of coord
     * before the history entry is added, and navigation gets a LatLonCopy of coord. Without
     * FLAG_DIRECT, a background task offers the point and the current map to a MapSelectScreen and
     * calls resolveSelection on success; failures are logged.
     */
    private void openResult(String text, final Coordinate coord) {
        if (getWidget() != null) {
            getWidget().setVisible(false);
        }

        if (text == null) {
            text = CoordinateFormat.describe(coord);
        }
        AppContext.getApplication().getHistory().addEntry(
                new LocationEntry(text, coord));
        final LatLonCopy copy = new LatLonCopy(coord);
        if ((flags & FLAG_DIRECT)!=0) {
            activePage.startNavigation(null, copy);
        } else {
            final MapSelectScreen selector = new MapSelectScreen() {
                @Override
                public void onCandidateSelected(final int index,
                        final MapDescriptor2 descr) {
                    // A chosen map sets the loading ticker. A background task then picks the
                    // offline map index for the point and starts navigation. onComplete clears the
                    // ticker and loading, and calls onSearchFinished only when there was no error.
                    // No map resumes the page.
                    if (descr != null) {
                        activePage.showLoadingTicker();
                        TaskExecutor.runDefault(new Task() {
                            @Override
                            public void onInit() {
                                if (descr instanceof OfflineMap) {
                                    ((OfflineMap)descr).selectIndexForPoint(copy);
                                }
                                activePage.startNavigation(descr, copy);
                            }

                            @Override
                            public void onComplete() {
                                resultList.setTicker(null);
                                if (error == null) {
                                    activePage.onSearchFinished();
                                } else {
                                    AppLog.logError("ERR:", error);
                                }
                                loading = false;
                            }
                        });
                    } else {
                        cancelSelection();
                    }
                }

                public void cancelSelection() {
                    activePage.resumeView();
                }
            };
            TaskExecutor.runDefault(new Task() {
                @Override
                public void onInit() {
                    selector.setCandidate(copy, currentMap());
                }

                @Override
                public void onComplete() {
                    if (error == null) {
                        selector.resolveSelection();
                    } else {
                        AppLog.logError(StringTable.err0096OpenTrackAlt,
                                error);
                    }
                }
            });

        }
    }

    private void clearList() {
        if (resultList != null) {
            resultList.clearItems();
        }
    }

    public static void clearCurrent() {
        current = null;
    }

    /**
     * Empty or null text gives an empty string, and anything else is wrapped in double quotes, so
     * abc becomes "abc".
     */
    private String quote(final String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return "\"" + text + "\"";
    }

    /**
     * When the phrase parses as a coordinate, the page shows only that location and stores a
     * matching waypoint.LocationEntry at results[0] with offset 0, and no provider search runs.
     */
    private boolean tryCoordinateSearch(String phrase) {
        final Coordinate coordinate = CoordinateParser.parse(phrase);
        if (coordinate != null) {
            clearResults();
            resultList.addItemWrapper(createLocationItem(coordinate));
            results.add(new waypoint.LocationEntry(coordinate));
            return true;
        }
        return false;
    }

    @Override
    public String defaultIconName() {
        return "pager_placesearch.svg";
    }

    /**
     * Static entry point for provider lists. They are forwarded to the current page on the UI
     * thread, or ignored when no page is current.
     */
    public static void publishResults(final ObjectList<Provider> providers) {
        if (getCurrent() != null) {
            getCurrent().setResultsAsync(providers);
        }
    }

    /**
     * Empty hook for subclasses, called after a successful navigation task and when the close
     * command ends an active search.
     */
    public void onSearchFinished() {

    }

    private void setResultsAsync(final ObjectList<Provider> providers) {
        AppController.runOnUi(new Runnable() {
            @Override
            public void run() {
                searchMenu.setResults(providers);
            }
        });
    }

    /**
     * Clearing the default executor's queue drops search tasks still waiting on their delay. Only
     * trimmed queries longer than two characters search: "ab" just clears the ticker, while "abc"
     * shows it and schedules the task. The task reads its provider from searchMenu, so setResults
     * must have supplied providers first.
     */
    private void startSearch(String query) {
        if (tryCoordinateSearch(query)) {
            return;
        }
        ExecutorId target = ExecutorId.DEFAULT;
        TaskExecutor.getExecutor(target).clearQueue();
        final String q = query!=null ? query.trim() : "";
        boolean q2 = q.length() > 2;
        if (q2) {
            this.setTicker(new Ticker(StringTable.search + "..."));
            // delayed so that fast typing only triggers the last query
            TaskExecutor.runOnDelayed(pendingTask = new Task() {
                String message;

                @Override
                public void onInit() throws Exception {
                    Provider provider = searchMenu.getSelectedResult();
                    resultCursor = provider.load(q);
                }

                @Override
                public void onComplete() {
                    if (pendingTask != this) {
                        return;
                    }
                    setTicker(null);
                    if (error == null && resultCursor != null) {
                        // An empty cursor replaces the rows with the header for q. Exceptions from
                        // loadResults are caught into error so they are logged below like load
                        // failures.
                        if (!resultCursor.hasNext()) {
                            clearResults();
                            addQueryHeader(q);
                            AppController.getPlatform().setCurrent(resultList);
                        } else {
                            try {
                                loadResults(true);
                            } catch (Exception e) {
                                error = e;
                            }
                        }
                    }
                    if (error != null) {
                        if (message != null && message.indexOf("net") != -1) {
                            AppLog.logError("Netz/Verbindungsfehler:", error);
                        } else {
                            AppLog.logNotice(StringTable.err0176SearchData);
                            AppLog.logErrorTrace(StringTable.err0176SearchData,
                                    error);
                        }
                    }

                }
            }, target, 1500);
        } else {
            setTicker(null);
        }
    }

    /**
     * Unlike publishResults, this updates the menu on the calling thread.
     */
    public void setResults(final ObjectList<Provider> providers) {
        this.searchMenu.setResults(providers);
    }

    @Override
    public void resetVisualisation() {
        AppController.removeWidget(this);
        DisplayManager.getDisplay(null).setWidgetMode(0);
        if (getWidget() != null) {
            getWidget().setVisible(false);
        }
    }

    /**
     * Shows the search options menu and always allows closing.
     */
    @Override
    public boolean canCloseOnBack() {
        searchMenu.showEffect(null);
        return true;
    }

    @Override
    public void setStatusText(final String query) {
        if (query != null) {
            search(query);
        }
    }

    /**
     * Records lastQuery, which makes the close command call onSearchFinished instead of resuming
     * the view.
     */
    public void search(final String query) {
        if (query != null) {
            lastQuery = query;
            startSearch(query);
        }
    }

    public void setOrigin(Coordinate current) {
        this.origin = current;
    }

    /**
     * Brings this page back and clears loading, which re-enables paging and selection.
     */
    public void resumeView() {
        AppController.getPlatform().setCurrent(this);
        loading = false;
        if (getWidget() != null) {
            getWidget().setVisible(true);
        }
    }

    /**
     * Hands out the current page's list only when it has more than one row, so a lone header or
     * location row is not returned; it also clears loading.
     */
    public static List takeResultList() {
        if (current != null && current.resultList != null
                && current.resultList.size() > 1) {
            current.loading = false;
            return current.resultList;
        }
        return null;
    }

    /**
     * Sets loading, which blocks paging and selection until the navigation task completes. offset
     * is kept, since the list rows stay as they are.
     */
    public void showLoadingTicker() {
        resultList.setTicker(new Ticker(StringTable.placeSearch));
        loading = true;
    }

    /**
     * A visible ticker, from a pending search or navigation, makes every command a no-op. Close
     * with no search made yet resumes the page, and otherwise finishes. Other commands also stop
     * while loading. Details and row selection turn the list index into a results index by
     * subtracting offset.
     */
    @Override
    public void commandAction(final Command command, final Displayable source) {
        try {
            if (getTicker() != null) {
                return;
            }

            if (command == closeCommand) {
                if (source == resultList && lastQuery == null) {
                    resumeView();
                } else {
                    onSearchFinished();
                }
            } else {

                if (loading) {
                    return;
                }

                if (command == moreCommand) {
                    loadResults(false);
                } else {
                    if (command == previousCommand) {
                        loadPreviousResults();
                    } else {
                        if (command ==detailsCommand) {
                            // With a previous row, offset is 1, so row 0 gives -1 and is ignored,
                            // while row 3 gives results[2].
                            int ix = resultList.getSelectedIndex()
                                    - offset;
                            if (ix < 0) {
                                return;
                            }
                            final MapItem item = results
                                    .elementAt(ix);
                            final Poi poi = item.getTrack();
                            if (poi != null) {
                                addContextMenu(poi);
                                TrackManagementDialog.saveTrack(null,
                                        AppContext.createRepaintTask(), poi);
                            }
                        } else {
                            if (source == resultList) {
                                final int ix = resultList.getSelectedIndex();
                                final String label = resultList
                                        .getString(ix);
                                // The more and previous rows are recognised by their labels, so a
                                // result whose key equals one of those labels pages instead of
                                // opening.
                                if (label.equals(moreCommand.getLabel())) {
                                    loadResults(false);
                                } else {
                                    if (label.equals(previousCommand
                                            .getLabel())) {
                                        loadPreviousResults();
                                    } else {
                                        // Rejects rows without a result, such as the no-hits
                                        // header, whose index equals results.size().
                                        if (ix - offset < 0
                                                || ix
                                                - offset >= results
                                                .size()) {
                                            return;
                                        }
                                        openResult(
                                                label,
                                                results.elementAt(
                                                        ix - offset)
                                                        .getLocation());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Failures are both printed and logged, never thrown to the caller.
            e.printStackTrace();
            AppLog.logError(StringTable.err0078Position, e);
        }
    }

}
