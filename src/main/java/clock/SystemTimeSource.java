package clock;

/**
 * A time source that proxies directly to the system clock.
 * <p/>
 * This implementation of {@link TimeSource} is a singleton. To access it, call {@link SystemTimeSource#getInstance()}.
 *
 */
public class SystemTimeSource implements TimeSource {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static SystemTimeSource instance;

    public static SystemTimeSource getInstance() {
        if (instance == null) {
            instance = new SystemTimeSource();
        }
        return instance;
    }

    private SystemTimeSource() {
        // Use getInstance method to access instance.
    }

    @Override
    public long now() {
        // Wall-clock milliseconds since the epoch; jumps if the device clock is changed.
        return System.currentTimeMillis();
    }
}
