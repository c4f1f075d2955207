/*
 * Estimates hiking energy from timed positions. Each addPoint accumulates rounded great-circle
 * steps and feeds total and altitude into a ten-sample window. At the first point and every tenth
 * after it, it refreshes speed from the distance and time since the last checkpoint. From the
 * eleventh point on, the window average and the minutes since the previous point feed a
 * gender-weighted formula.
 */
package app.pace;

import app.geo2.Coordinate;
import app.model.Gender;
import app.model.RouteSettings;
import app.track3.PositionSink;
import window.SampleWindow;

class SpeedEnergyTracker extends EnergyTracker implements PositionSink {
    private Coordinate previous = null;
    private double energy = -1, speed;
    private int count = 0, total = 0;
    private SampleWindow window = new SampleWindow(10);
    private long lastTime, previousTime;
    private double lastTotal;

    public SpeedEnergyTracker(RouteSettings profile) {
        super(profile);
    }

    private void addEnergy(double grade, double travelled) {
        double speedKph = speed * 60;

        // Nothing is added while speed is still zero, as it is until a later checkpoint has
        // measured movement.
        if (speedKph > 0) {
            this.energy += metEnergy(profile.gender, travelled, profile.difficulty, speedKph, grade);
        }
    }

    /**
     * Any gender other than MALE or FEMALE yields 0. Example: speed value 80, grade 0.05, pack 70
     * and elapsed 0.5 give a factor of 17.6 / 3.5, then 0.5 * 17.6 * 70 / 200 = 3.08 for MALE.
     */
    private double metEnergy(Gender gender, double elapsed, int pack, double speedValue, double grade) {
        if (gender == Gender.MALE) {
            return elapsed * (speedFactor(speedValue, grade) * 3.5 * pack) / 200;
        } else if (gender == Gender.FEMALE) {
            return elapsed * (speedFactor(speedValue, grade) * 3.15 * pack) / 200;
        }

        return 0;
    }

    private double speedFactor(double value, double percentValue) {
        return Math.abs((0.175 * value + value * 0.9 * percentValue) / 3.5);
    }

    @Override
    public void addPoint(long time, Coordinate point) {
        ++count;

        if (previous != null) {
            int next = (int) point.greatCircleDistance(previous);
            this.total += next;
        }

        window.add(total, (int) point.getAltitude());
        if (lastTime == 0 || count % 10 == 0) {
            if (lastTime > 0) {
                long elapsedSeconds = (time - lastTime) / 1000;
                double travelledMeters = total - lastTotal;
                if (elapsedSeconds > 0) {
                    speed = travelledMeters / elapsedSeconds;
                }
            }

            lastTime = time;
            lastTotal = total;
        }

        if (isWarmedUp()) {
            addEnergy(window.average(), elapsedMinutes(previousTime, time));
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
