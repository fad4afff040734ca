package plus;

import androidx.annotation.NonNull;

import app.marker.CustomMarker;

/**
 * Action and extra strings must match the Play services names exactly; the filter is passed as an
 * int.
 */
@CustomMarker()
public interface PlusConstants {
    /**
     * Intent action for managing apps.
     */
    @NonNull
    @CustomMarker()
    String ACTION_APPS = "com.google.android.gms.plus.action.MANAGE_APPS";
    /**
     * Intent extra naming the preselected filter; an int such as
     * {@link #PRESELECTED_FILTER_FITNESS_APPS}.
     */
    @NonNull
    @CustomMarker()
    String EXTRA_PRESELECTED_FILTER = "com.google.android.gms.extras.PRESELECTED_FILTER";
    /**
     * Value for the {@link #EXTRA_PRESELECTED_FILTER} extra that preselects fitness apps.
     */
    @CustomMarker()
    int PRESELECTED_FILTER_FITNESS_APPS = 2;
}
