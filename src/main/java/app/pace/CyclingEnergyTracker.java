/*
 * Estimates cycling energy from timed positions. Each addPoint adds the rounded great-circle step
 * to a distance total and feeds total and altitude into a ten-sample window. At the first point
 * and every tenth after it, it sets a checkpoint that yields speed in metres per second. From the
 * eleventh point on, each step adds calories from a climbing term, rolling resistance and cubic
 * air drag, with coefficients chosen by mountainBike; getEnergy gives -1 before that.
 */
package app.pace;

import app.geo2.Coordinate;
import app.model.RouteSettings;
import app.track3.PositionSink;
import window.SampleWindow;

public class CyclingEnergyTracker extends EnergyTracker implements PositionSink {
    private Coordinate previous = null;
    private double energy = -1, speed;
    private int count = 0, total = 0;
    private SampleWindow window = new SampleWindow(10);
    private long lastTime, previousTime;
    private double lastTotal;
    private boolean mountainBike;

    public CyclingEnergyTracker(RouteSettings profile, boolean mountainBike) {
        super(profile);

        this.mountainBike = mountainBike;
    }

    /**
     * Falls back to 3 per minute when av is not positive or no time passed, so half a minute adds
     * 1.5. The minutes check also keeps the climbing term from dividing by zero.
     */
    private void addEnergy(double minutes, double av) {
        double c;

        if (av > 0 && minutes != 0) {
            double rolling, airDrag;

            if (mountainBike) {
                rolling = 0.0092;
                airDrag = 0.29823750000000004 * speed * speed * speed;
            } else {
                rolling = 0.006;
                airDrag = 0.1897875 * speed * speed * speed;
            }

            double forward = profile.difficulty * 9.81 * av / minutes;
            double over = forward + speed * (profile.difficulty * rolling * 9.81) + airDrag;
            double power = over * minutes;

            // joules to kcal, at 23% efficiency
            c = Math.abs(power / 4186.8 / 0.23);
        } else {
            c = 3 * minutes;
        }

        this.energy += c;
    }

    @Override
    public void addPoint(long time, Coordinate point) {
        ++count;

        int next = 0;
        if (previous != null) {
            next = (int) point.greatCircleDistance(previous);
            this.total += next;
        }

        window.add(total, (int) point.getAltitude());
        if (lastTime == 0 || count % 10 == 0) {
            if (lastTime > 0) {
                long elapsedSeconds = (time - lastTime) / 1000;
                double travelledMeters = total - lastTotal;
                // Checkpoints in the same second keep the previous speed.
                if (elapsedSeconds > 0) {
                    speed = travelledMeters / elapsedSeconds;
                }
            }

            lastTime = time;
            lastTotal = total;
        }

        if (isWarmedUp()) {
            double dist = next * window.average();
            addEnergy(elapsedMinutes(previousTime, time), dist);
        }

        previous = point;
        previousTime = time;
    }

    @Override
    public int getEnergy() {
        return isWarmedUp() ? (int) energy : -1;
    }

    public boolean isWarmedUp() {
        return count > 10;
    }
}
