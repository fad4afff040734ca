package worker;

/** A piece of work run with up to two values once something is done (UserMgrInterface.doAfterLogin). */
public interface BeanWorker<T> {
    /**
     * Takes the bean plus one untyped extra, and returns an untyped result.
     */
    Object work(T bean, Object extra);
}
