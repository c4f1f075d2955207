package shared.onyx.microedition.lcdui;

/**
 * The widget bar state that DisplayManager.saveState takes from the widget container and restoreState puts
 * back; ApplicationState keeps it between starts.
 */
public class WidgetSystemState {
    public String CurrentWidgetId;
    public int CurrentWidgetMode;
}
