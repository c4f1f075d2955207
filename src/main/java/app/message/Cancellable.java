package app.message;

/** Cancellation hook for long-running message sources. */
public interface Cancellable
{
    /** Cancels an in-progress task. */
    void cancel();

    /** Returns true when cancellation should be offered to the user. */
    boolean canRun();
}
