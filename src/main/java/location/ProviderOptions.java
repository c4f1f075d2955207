/*
 * Process-wide holder of heading, pitch and roll, plus static flags that decide whether
 * LocationDriver registers heading sensors.
 */
package location;

public class ProviderOptions {

    static ProviderOptions instance;
    static boolean zeroLocation ;
    float pitch;
    float roll;
    float heading;
    static boolean sensorActive ;

    public ProviderOptions(){
        // Every construction replaces the static instance and resets both static flags, including
        // a sensorActive flag set earlier by LocationDriver.
        this.instance = this;
        this.zeroLocation = false;
        this.sensorActive = false;
    }

    public ProviderOptions(float heading, boolean paused, float yValue, float zValue) {
        this.instance = this;

        this.zeroLocation = false;
        this.sensorActive = false;

        // Only an unpaused all-zero heading, pitch and roll enables heading sensors. Example: (0,
        // false, 0, 0) sets zeroLocation, while (0, true, 0, 0) does not.
        if (heading == 0.0f && !paused && yValue == 0.0f && zValue == 0.0f) {
            this.zeroLocation = true;
        }
        this.heading = heading;
        pitch = yValue;
        roll = zValue;
    }

    public static ProviderOptions getInstance(){
        // The constructor stores itself in instance, so later calls return the same object.
        if(instance == null){
            return new ProviderOptions();
        }
        else {
            return instance;
        }
    }
    public float getHeading() {
        return this.heading;
    }

    public boolean isSensorActive() {
        return sensorActive;
    }
}
