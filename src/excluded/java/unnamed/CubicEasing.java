/*
 * Computes cubic easing curves from elapsed time, start value, total change and duration.
 */
package unnamed;

public class CubicEasing implements Easing {
    @Override
    public double easeInOut(double time, double base, double change, double duration) {
        // Halves the duration so time spans 0 to 2; time 0.5 of duration 1 becomes 1, giving base
        // plus change/2.
        if ((time /= duration / 2) < 1)
            return change / 2 * time * time * time + base;
        return change / 2 * ((time -= 2) * time * time + 2) + base;
    }

    @Override
    public double easeOut(double time, double base, double change, double duration) {
        return change * ((time = time / duration - 1) * time * time + 1) + base;
    }
}
