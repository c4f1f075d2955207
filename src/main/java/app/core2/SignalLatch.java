/*
 * One-shot flag that lets threads wait, up to a timeout, for another thread's signal. Once
 * signaled it stays set, and an interrupted wait returns false.
 */
package app.core2;

public class SignalLatch {
    boolean signaled;
    Object lock;

    public SignalLatch() {
        this.lock = new Object();
    }

    public void signal() {
        synchronized (this.lock) {
            this.signaled = true;
            this.lock.notifyAll();
        }
    }

    public boolean awaitSignal(int timeout) {
        synchronized (this.lock) {
            try {
                if (!signaled) {
                    // A timeout of 0 waits with no time limit, as Object.wait defines.
                    lock.wait(timeout);
                }
            } catch (Exception e) {
                return false;
            }
        }
        return signaled;
    }
}
