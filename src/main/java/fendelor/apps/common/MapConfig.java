/*
 * Settings for a map, with setters that return this so they can be chained. setMap must come
 * before setLinked, which otherwise throws a RuntimeException; the other setters can be called in
 * any order.
 */
package fendelor.apps.common;

import app.atlas.MapDescriptor2;

public class MapConfig {
    private boolean readOnly;
    private String name;
    private boolean linked;
    private boolean visible;
    private MapDescriptor2 map;
    private String label;
    private boolean enabled;

    private void checkMapSet() {
        if (this.map == null) {
            throw new RuntimeException("setMap must be called before!");
        }
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public MapDescriptor2 getMap() {
        return this.map;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public boolean isLinked() {
        return this.linked;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public MapConfig setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    /**
     * The only setter for name, so getName stays null until this is called.
     */
    public MapConfig setLinked(boolean linked, String name) {
        this.checkMapSet();
        this.linked = linked;
        this.name = name;
        return this;
    }

    public MapConfig setLabel(String label) {
        this.label = label;
        return this;
    }

    public MapConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public MapConfig setMap(MapDescriptor2 mapDescriptor) {
        this.map = mapDescriptor;
        return this;
    }

    public MapConfig setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
