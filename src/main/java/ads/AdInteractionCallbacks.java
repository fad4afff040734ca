/*
 * Callbacks for user-facing ad events: impression, click, open and close.
 */
package ads;

public interface AdInteractionCallbacks {

  void onAdImpression();

  void onAdClicked();

  void onAdClosed();

  void onAdOpened();
}
