/*
 * Receives the new immersive-mode flag whenever it is updated.
 */
package ads;

public interface ImmersiveModeListener {

  void onImmersiveModeUpdated(boolean isImmersiveModeEnabled);
}
