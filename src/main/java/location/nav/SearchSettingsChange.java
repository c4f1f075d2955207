package location.nav;

/**
* Event that TourSearchManager sends to its listeners when the search settings or the enabled
* state change; it carries no data, listeners read the new state from the manager.
*/

public class SearchSettingsChange {
}
