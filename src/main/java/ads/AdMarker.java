/*
 * Deprecated empty marker interface with no methods.
 */
package ads;

@Deprecated
public interface AdMarker {
}
