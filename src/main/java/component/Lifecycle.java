package component;

/**
 * Something that is set up before use and torn down after; init() and release() are each called
 * once, in that order.
 */
public interface Lifecycle {

    /**
     * Called before any other use; release() undoes it.
     */
    void init();

    void release();
}
