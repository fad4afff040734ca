package app.appset;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * Client for the App Set ID.
 */
public interface AppSetIdClient {
  /**
   * Returns a task whose result is the {@link AppSetIdInfo}.
   *
   * @return Task with App Set ID info.
   */
  @NonNull
  Task<AppSetIdInfo> getAppSetIdInfo();
}
