/*
 * Represents a time span as an amount in a TimeUnit, which can be chained to further spans through
 * next.
 */
package app.bootstrap;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Duration {
    private static Pattern pattern = Pattern.compile("([0-9]*)([a-z]{1,2})");
    private Duration next;
    private long amount;
    private TimeUnit unit;

    public Duration(long amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public static Duration ofMillis(long amount) {
        return new Duration(amount, TimeUnit.MILLISECONDS);
    }

    /**
     * Walks the next chain from this span, converts each link to milliseconds and sums them;
     * ofMillis(1500) on its own gives 1500.
     */
    public long toMillis() {
        long result = 0L;
        Duration next = this;
        while (next != null) {
            result += next.unit.toMillis(next.amount);
            next = next.next;
        }
        return result;
    }
}
