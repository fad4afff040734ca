/*
 * Contract for setting up an ad component from an Android Context.
 */
package ads;

import android.content.Context;

import androidx.annotation.NonNull;

public interface AdInitializer {
    void initialize(@NonNull Context context);
}
