package unnamed;

/**
 * A value moving from one number to another over a duration, stepped by elapsed time.
 */
final class Slide {
    private int from;
    private int to;
    private int duration;
    private int elapsed;

    /**
     * Starts the slide.
     *
     * @param mode     kind of slide; every slide moves linearly
     * @param from     the start value
     * @param to       the end value
     * @param duration the time the slide takes, in milliseconds
     */
    final void start(int mode, int from, int to, int duration) {
        this.from = from;
        this.to = to;
        this.duration = duration;
        this.elapsed = 0;
    }

    final int getValue() {
        if (elapsed >= duration) {
            return to;
        }
        return from + (to - from) * elapsed / duration;
    }

    /**
     * Advances the slide by the elapsed time; returns false once it has reached its end.
     */
    final boolean step(int time) {
        elapsed += time;
        return elapsed < duration;
    }
}
