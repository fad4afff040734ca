package app.appset;

import com.google.android.gms.common.Feature;

/**
 * Contains the features related to App Set ID.
 */
public final class AppSetFeatures {
    /**
     * The {@link Feature} for App Set ID.
     */
    public static final Feature APP_SET_ID = new Feature("app_set_id", 1L);

    /**
     * This array contains all of the {@link Feature}s related to AppSet.
     */
    public static final Feature[] FEATURES = {APP_SET_ID};
}
