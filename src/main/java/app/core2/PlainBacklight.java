/*
 * Backlight variant that flashes at a two-step level without timers: setLevel maps 51 and above to
 * 2 and anything else, such as 50, to 1.
 */
package app.core2;

public class PlainBacklight extends Backlight {
    private int level = 1;

    public PlainBacklight() {
    }

    public int getBrightness() {
        return this.level;
    }

    public void turnOn() {
        this.screen.flashBacklight(this.level);
    }

    public void turnOff() {
        this.screen.flashBacklight(0);
    }

    public void setLevel(int brightness) {
        this.level = brightness > 50 ? 2 : 1;
    }
}
