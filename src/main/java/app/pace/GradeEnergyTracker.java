/*
 * Estimates energy on snow terrain from timed positions. Each addPoint accumulates rounded
 * great-circle steps into a distance total and feeds total and altitude into a ten-sample window.
 * From the eleventh point on, the step length and the window average go into a grade-banded
 * formula whose results are summed. getEnergy reports -1 until then.
 */
package app.pace;

import app.geo2.Coordinate;
import app.model.RouteSettings;
import app.model.Speed;
import app.track3.PositionSink;
import window.SampleWindow;

class GradeEnergyTracker extends EnergyTracker implements PositionSink {
    private Coordinate previous = null;
    private double energy = -1;
    private int count = 0, total = 0;
    private SampleWindow window = new SampleWindow(10);
    private long previousTime;

    public GradeEnergyTracker(RouteSettings profile) {
        super(profile);
    }

    private void addEnergy(int delta, double gradeValue, double travelledMinutes) {
        float c = scaleFactor(profile.speed);
        double joules = gradeEnergy(gradeValue * 100, profile.difficulty, c, delta);
        this.energy += joules;
    }

    /**
     * Piecewise linear in grade percent over -20 to 15; any other grade adds 0, and shared
     * boundaries go to the earlier band. Example: grade 5, mass 70, factor 1 and distance 10 give
     * (0.84 + 1.2 * 70) * 10 / 1000 = 0.8484.
     */
    private double gradeEnergy(double grade, int mass, float c, int distance) {
        if (grade >= -20 && grade <= -15) {
            return (0.84 + (-0.01 * grade + 0.5) * mass) * c * distance / 1000;
        }

        if (grade >= -15 && grade <= -10) {
            return (float) ((0.84 + (-0.02 * grade + 0.35) * mass) * c * distance / 1000);
        }

        if (grade >= -10 && grade <= 0) {
            return (float) ((0.84 + (0.04 * grade + 0.95) * mass) * c * distance / 1000);
        }

        if (grade >= 0 && grade <= 10) {
            return (float) ((0.84 + (0.05 * grade + 0.95) * mass) * c * distance / 1000);
        }

        if (grade >= 10 && grade <= 15) {
            return (float) ((0.84 + (0.07 * grade + 0.75) * mass) * c * distance / 1000);
        }

        return 0;
    }

    private float scaleFactor(Speed s) {
        // A null speed leaves the result unscaled.
        return s != null ? s.getFactor() : 1;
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

        if (isWarmedUp()) {
            addEnergy(next, window.average(), elapsedMinutes(previousTime, time));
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
