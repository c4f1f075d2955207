package app.core;

/**
 * Each Task Executor has an id. This id is used when running tasks to allow the caller
 * to specify which executor should execute the task.
 **/
public class ExecutorId {

    /** Total number of ExecutorId instances constructed; used to size the executor table. **/
    public static int createdCount;

    /** Symbolic ids. A null id or an id with value 0 uses the default executor. **/

    public static final ExecutorId UI_THREAD;
    public static final ExecutorId IMMEDIATE;
    public static final ExecutorId DEFAULT;
    public static final ExecutorId FETCH;

    public static final ExecutorId BACKGROUND, STORAGE, SEARCH, LOCATION, contacts, NMS;
    public static final ExecutorId network;
    public static final ExecutorId TILE, VIEW, NOTIFY, CLEANUP, ID_3457;
    public static final ExecutorId LOAD, LOADER, ID_123_ALIAS_2;
    public static final ExecutorId SYNC, ID_1112;
    public static final ExecutorId ID_101, ID_102;

    static {
        UI_THREAD = null;
        // Each constructor call increments createdCount, which sizes the executor table. Aliases
        // like network do not count, but NMS does, even though it shares value 335.
        IMMEDIATE = new ExecutorId(9999);
        DEFAULT = new ExecutorId(0);
        FETCH = new ExecutorId(124);

        BACKGROUND = new ExecutorId(981);
        STORAGE = new ExecutorId(332);
        SEARCH = new ExecutorId(333);
        LOCATION = new ExecutorId(334);
        contacts = new ExecutorId(335);
        NMS = new ExecutorId(335);
        network = FETCH;
        TILE = new ExecutorId(17);
        VIEW = new ExecutorId(29);
        NOTIFY = new ExecutorId(18);
        CLEANUP = new ExecutorId(19);
        ID_3457 = new ExecutorId(3457);
        LOAD = new ExecutorId(123);
        LOADER = LOAD;
        ID_123_ALIAS_2 = LOADER;
        SYNC = new ExecutorId(1111);
        ID_1112 = new ExecutorId(1112);
        ID_101 = new ExecutorId(101);
        ID_102 = new ExecutorId(102);
    }

    /** Numeric value identifying the executor. */
    private int value;

    public ExecutorId(int value) {
        // The count only grows, so ids created after TaskExecutor.reset() sized its arrays are not
        // covered by that table.
        createdCount++;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExecutorId) {
            // Equality uses the value, so contacts and NMS are equal and share one executor.
            return getValue() == ((ExecutorId) obj).getValue();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getValue();
    }

    @Override
    public String toString() {
        return "Id(" + value + ")";
    }
}
