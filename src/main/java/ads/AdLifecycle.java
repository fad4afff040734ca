/*
 * Deprecated pause, resume and destroy hooks for an ad, layered on AdLifecycleBase.
 */
package ads;

@Deprecated
public interface AdLifecycle extends AdLifecycleBase {
  void onPause();

  void onResume();

  void onDestroy();
}
