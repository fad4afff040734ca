package app.appset;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.appset.r_2;

/**
 * Entry point of AppSet that is used to get a helper client {@link AppSetIdClient}
 */
public final class AppSet {
    /**
     * Private constructor, so the class is never instantiated and only offers the static factory.
     */
    private AppSet() {
    }

    /**
     * Gets a client to interact with the AppSet API.
     *
     * @param context the context needed for the client initialization
     * @return a client for interacting with the AppSet API
     */
    public static @NonNull AppSetIdClient getClient(@NonNull Context context) {
        // Each call builds a new client. Nothing is cached here.
        return new r_2(context);
    }
}
