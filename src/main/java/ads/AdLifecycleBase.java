package ads;

/**
 * Base of the adapter lifecycle interfaces; it declares no methods.
 */
public interface AdLifecycleBase {
}
