/*
 * Options form with six check items, three under a diagram heading and three under an information
 * heading, whose checked states persist under the key prop_lastgraph_state. The constructor
 * restores the saved states through StateUtil, and any command stores the current states and
 * closes the form.
 */
package app.profile;

import app.ui3.AppController;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.VisualisedForm;
import shared.onyx.lang.StringTable;
import app.ui.CheckItem;
import app.ui.StateUtil;
import app.ui.Visualisation;

public class GraphSettingsScreen extends VisualisedForm implements CommandListener
{

    /**
     * Every toggle is created already checked.
     */
    public CheckItem
        speedToggle = createToggle(StringTable.elevationDiagram),
        altitudeToggle = createToggle(StringTable.speedDiagram),
        gradeToggle = createToggle(StringTable.heartDiagram),
        distanceToggle = createToggle(StringTable.altitudeCurrentTotal),
        timeToggle = createToggle(StringTable.timeCurrentTotal),
        positionToggle = createToggle(StringTable.distanceCurrentTotal);

    public GraphSettingsScreen()
    {
        super(StringTable.options, Visualisation.NONE);

        append(new Spacer(StringTable.diagram, 10));

        append(speedToggle);
        append(altitudeToggle);
        append(gradeToggle);

        append(new Spacer(StringTable.information, 10));

        append(distanceToggle);
        append(timeToggle);
        append(positionToggle);

        addCommand(AppController.cmdSelect);
        setCommandListener(this);

        // When no saved state loads, the speed, altitude and position toggles are set checked.
        if(! StateUtil.loadState("prop_lastgraph_state", toggleStates()))
        {
            speedToggle.setChecked(true);
            altitudeToggle.setChecked(true);
            positionToggle.setChecked(true);
        }
    }

    private static CheckItem createToggle(String label)
    {
        CheckItem toggle = new CheckItem(label);
        toggle.setChecked(true);

        return toggle;
    }

    /**
     * Load and store both use this array, so its order must stay the same or saved states land on
     * the wrong toggles.
     */
    private Object[] toggleStates()
    {
        Object[] res = new Object[] {
            speedToggle, altitudeToggle, gradeToggle,
            distanceToggle, timeToggle, positionToggle
        };

        return res;
    }

    // --- Events -----------------------------------------------------

    @Override
    public void commandAction(Command item, Displayable state)
    {
        // Whichever command arrives, the states are saved before the form closes.
        StateUtil.storeState("prop_lastgraph_state", toggleStates());
        close();
    }

}
