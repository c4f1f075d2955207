package app.core;

import app.logging2.Log2;

public final class LoadingLock {
    public Object owner = null;

    /**
     * Try lock this loading lock.
     * @param client the caller
     * @return false if not possible.
     */
    public boolean tryLock(Object client) {
        // All access to owner goes through this monitor, which wait and notify in lock and unlock
        // also need.
        synchronized (this) {
            if (this.owner == null) {
                this.owner = client;
                return true;
            }

            return false;
        }
    }

    /**
     * Unlock this loading lock.
     * @param object the caller
     */
    public void unlock(Object object) {
        synchronized (this) {
            // Only the current owner can release; an unlock from any other object is silently
            // ignored.
            if (owner == object) {
                owner = null;
                notify();
            }
        }
    }

    /**
     * Wait a limited time for the current owner to unlock, then take the lock
     * for the given client.
     */
    public void lock(Object client) {
        synchronized (this) {
            // Re-entrant for the current owner: if client already holds the lock, this returns at
            // once without waiting.
            if (owner != client) {
                int tries = 40;
                boolean interrupted = false;
                while (owner != null) {
                    // Gives up after 40 waits of up to 100 ms, about four seconds, then takes the
                    // lock from the current owner anyway.
                    if (tries-- <= 0) {
                        break;
                    }
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (tries <= 0) {
                    Log2.error("LoadingLock sync. Error!");
                }
                owner = client;
                // An interrupt while waiting is kept for the caller, which now holds the lock.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
