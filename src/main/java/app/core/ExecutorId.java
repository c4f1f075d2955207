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

    public static final ExecutorId ID_981, ID_332, ID_333, ID_334, ID_335, ID_335_ALT;
    public static final ExecutorId FETCH_ALIAS;
    public static final ExecutorId ID_17, ID_29, ID_18, ID_19, ID_3457;
    public static final ExecutorId ID_123, ID_123_ALIAS, ID_123_ALIAS_2;
    public static final ExecutorId ID_1111, ID_1112;
    public static final ExecutorId ID_101, ID_102;

    static {
        UI_THREAD = null;
        // Each constructor call increments createdCount, which sizes the executor table. Aliases
        // like FETCH_ALIAS do not count, but ID_335_ALT does, even though it shares value 335.
        IMMEDIATE = new ExecutorId(9999);
        DEFAULT = new ExecutorId(0);
        FETCH = new ExecutorId(124);

        ID_981 = new ExecutorId(981);
        ID_332 = new ExecutorId(332);
        ID_333 = new ExecutorId(333);
        ID_334 = new ExecutorId(334);
        ID_335 = new ExecutorId(335);
        ID_335_ALT = new ExecutorId(335);
        FETCH_ALIAS = FETCH;
        ID_17 = new ExecutorId(17);
        ID_29 = new ExecutorId(29);
        ID_18 = new ExecutorId(18);
        ID_19 = new ExecutorId(19);
        ID_3457 = new ExecutorId(3457);
        ID_123 = new ExecutorId(123);
        ID_123_ALIAS = ID_123;
        ID_123_ALIAS_2 = ID_123_ALIAS;
        ID_1111 = new ExecutorId(1111);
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
            // Equality uses the value, so ID_335 and ID_335_ALT are equal and share one executor.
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
