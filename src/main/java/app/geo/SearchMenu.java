/*
 * Presents a short list of search options, plus a form for choosing which provider a place search
 * queries. Selecting a row opens the provider form, reopens the tour search screen, or opens a
 * coordinate form whose accepted location goes to the subclass's searchAt. setResults fills the
 * provider choice and restores the last saved selection, and the form's select command saves it.
 * getSelectedResult turns the chosen entry back into a Provider; results and regionChoice are
 * filled together, so a choice index is also an index into results.
 */
package app.geo;

import app.core.AppLog;
import app.core.BackgroundStyle;
import app.core.ObjectList;
import app.core2.IconLoader;
import app.geo2.Coordinate;
import app.tracksearch.TrackSearchPlugin;
import app.ui.ListItemData;
import app.ui.StateUtil;
import app.ui.Visualisation;
import app.ui3.AppController;
import waypoint.Provider;
import fendelor.apps.common.AppContext;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.VisualisedList;
import javax.microedition.lcdui.VisualisedForm;

import shared.onyx.lang.StringTable;

public abstract class SearchMenu extends VisualisedList implements CommandListener {

    /**
     * Providers in the same order as the regionChoice entries. This stays null until setResults
     * runs, so getSelectedResult must not be called before it.
     */
    private ObjectList<Provider> results = null;
    /**
     * Row indices returned by addItem in the constructor, compared with the selected index in
     * commandAction.
     */
    private int downloadIndex = -1;
    private int tourSearchIndex = -1;
    private int locationSearchIndex = -1;
    // index of the "eu.db" provider, used while no network is available
    private int defaultIndex = -1;

    private ChoiceGroup regionChoice = null;

    private VisualisedForm searchForm;

    public abstract void searchAt(final String label, final Coordinate coord);

    public SearchMenu() {
        super(StringTable.searchOptions, Visualisation.NONE);

        tourSearchIndex = addItem(new ListItemData(StringTable.tourSearch, IconLoader.loadIcon(
                IconLoader.theme.boxSmall, BackgroundStyle.PRESET_DEFAULT,
                "tsearch.svg"), StringTable.tourSearchDesc, -1, false, true));

        locationSearchIndex = addItem(new ListItemData(StringTable.mapPositionWithCoords, IconLoader.loadIcon(
                IconLoader.theme.boxSmall, BackgroundStyle.PRESET_DEFAULT,
                "lsearch.svg"), StringTable.manualWorldCoords, -1, false, true));

        downloadIndex = addItem(new ListItemData(StringTable.locationData, IconLoader.loadIcon(
                IconLoader.theme.boxSmall, BackgroundStyle.PRESET_DEFAULT,
                "download.svg"), StringTable.locationDataAccess, -1, false, true));
        addCommand(AppController.cmdSelect);
        regionChoice = new ChoiceGroup(StringTable.placeDirectory,
                1);

        // The form's listener closes the form and persists regionChoice under
        // prop_lastsearch_state, which setResults reads back.
        searchForm = new VisualisedForm(StringTable.placeSearch, Visualisation.NONE);
        searchForm.addCommand(AppController.cmdSelect);
        searchForm.setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command command, Displayable location) {
                if (command == AppController.cmdSelect) {
                    searchForm.close();
                    StateUtil.storeState(
                            "prop_lastsearch_state", getState());
                }

            }
        });
        searchForm.append(regionChoice);
        setCommandListener(this);
    }

    /**
     * Both storeState and loadState are passed this one-element array, so the saved choice is
     * restored into the same ChoiceGroup.
     */
    private Object[] getState() {
        return new Object[] { regionChoice };
    }

    /**
     * Every command first resets the visualisation. Only the list's SELECT_COMMAND acts on the
     * selected row, and any exception is logged instead of thrown.
     */
    @Override
    public void commandAction(Command command, Displayable location) {
        try {
            resetVisualisation();
            if (command == AppController.cmdSelect) {
                resetVisualisation();
            } else {
                if (command == List.SELECT_COMMAND) {
                    int ix = getSelectedIndex();
                    if (ix == downloadIndex) {
                        searchForm.showEffect(null);

                    } else if (ix == tourSearchIndex) {
                        TrackSearchPlugin.reopenSearchScreen();
                    } else if (ix == locationSearchIndex) {
                        // The anonymous form's acceptLocation hands the entered coordinate to
                        // searchAt without a label and returns true.
                        new CoordinateInputForm(
                                StringTable.mapPositionWithCoords, null, 0) {
                            @Override
                            protected boolean acceptLocation(Coordinate c) {
                                searchAt(null, c);
                                return true;
                            }
                        }.showEffect(null);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError("Operation fehlgeschlagen!", e);
        }
    }

    /**
     * Offline, the first choice is swapped for the eu.db provider when one was found. With
     * providers [world, eu.db] and no network, selection 0 returns eu.db; online it returns world.
     */
    public Provider getSelectedResult() {
        final int selection = regionChoice.getSelectedIndex();
        if (!AppContext.isNetAvailable() && selection == 0 && defaultIndex >= 0) {
            return results.elementAt(defaultIndex);
        }
        return results.elementAt(selection);
    }

    /**
     * Rebuilds both the choice and the results list from scratch and resets defaultIndex, so
     * nothing from an earlier call remains. If several providers are named eu.db, the last one
     * wins. Index 0 is selected before loadState, so a stored selection, when present, takes
     * precedence.
     */
    public void setResults(final ObjectList<Provider> results) {
        this.regionChoice.clearItems();
        defaultIndex = -1;
        ObjectList<Provider> available = new ObjectList<Provider>();
        for (Provider provider : results) {
            int ix = regionChoice.append(provider.getName(), null);
            available.append(provider);

            if ("eu.db".equals(provider.getName())) {
                defaultIndex = ix;
            }
        }
        this.results = available;
        if (regionChoice.size() > 0) {
            regionChoice.setSelectedIndex(0, true);
        }
        StateUtil.loadState(
                "prop_lastsearch_state", getState());
    }
}
