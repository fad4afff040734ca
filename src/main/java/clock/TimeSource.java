package clock;

/**
 * A source of the current time, so callers can be given another clock than the system's.
 */
public interface TimeSource {

    /** The current time in milliseconds since the epoch. */
    long now();
}
