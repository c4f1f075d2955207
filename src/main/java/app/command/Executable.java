package app.command;

/** Item that runs an action when its state changes. */
public interface Executable
{
    /** Runs the action associated with the item. */
    void execute();
}
