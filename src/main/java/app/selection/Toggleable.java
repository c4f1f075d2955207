package app.selection;

/**
 * Something that can be switched on or off, asked for its current state.
 */
public interface Toggleable {

    boolean isOn();

}
