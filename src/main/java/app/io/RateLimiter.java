/*
 * Lets an action through at most once per interval, going by the timestamps the caller passes in.
 */
package app.io;

public class RateLimiter {
    private long intervalMs;
    private long lastTime;
    
    public RateLimiter(long intervalMs) {
        this.intervalMs = intervalMs;
    }
    
    /**
     * The first call passes once currentTimeMs is at least intervalMs, since lastTime starts at 0.
     * A refused call does not move lastTime.
     */
    public boolean tryAcquire(long currentTimeMs) {
        long d = currentTimeMs - lastTime;
        
        if(d < intervalMs) {
            return false;
        }
        lastTime = currentTimeMs;
        return true;
    }
    
}
