/*
 * Declares the same initialize(Context) signature as AdInitializer but is a separate type.
 */
package ads;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ContextAdInitializer {
    void initialize(@NonNull Context context);
}
