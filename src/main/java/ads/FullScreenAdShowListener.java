/*
 * Interaction callbacks plus a notice that a full-screen ad was shown.
 */
package ads;

public interface FullScreenAdShowListener extends AdInteractionCallbacks {

    void onAdShown();
}
