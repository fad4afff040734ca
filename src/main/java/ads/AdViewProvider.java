/*
 * Supplies the Android View that renders an ad.
 */
package ads;

import android.view.View;

import androidx.annotation.NonNull;

public interface AdViewProvider {

  @NonNull View getView();
}
