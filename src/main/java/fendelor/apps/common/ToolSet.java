package fendelor.apps.common;

import app.menu2.MenuContainer;

/**
 * Gives five menu containers to AppHost.getMenus callers; ItemSet is one container implementation.
 */
public interface ToolSet {
    MenuContainer getPrimaryTool();

    MenuContainer getSecondaryTool();

    MenuContainer getTertiaryTool();

    MenuContainer getQuaternaryTool();

    MenuContainer getDefaultTool();
}
