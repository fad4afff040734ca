package app.appset;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wrapper class for App Set ID Info. Includes the App Set ID
 * together with a scope {@link AppSetIdInfo.ScopeType} of the App Set ID.
 */
public class AppSetIdInfo {

  private final @NonNull String appSetId;
  /**
   * Meant to hold SCOPE_APP or SCOPE_DEVELOPER, but the constructor stores any int without
   * checking it.
   */
  private final int scope;

  /**
   * Neither argument is validated. NonNull on appSetId is only an annotation.
   */
  public AppSetIdInfo(@NonNull String appSetId, int scope) {
    this.appSetId = appSetId;
    this.scope = scope;
  }

  /**
   * Return the App Set ID.
   */
  public @NonNull String getAppSetId() {
    return this.appSetId;
  }

  /**
   * Gets the scope of the App Set ID.
   *
   * @return scopeType Scope of the App Set ID.
   */
  public int getScope() {
    return this.scope;
  }

  /**
   * Scope of the App Set ID.
   */
  public static final int SCOPE_APP = 1;

  public static final int SCOPE_DEVELOPER = 2;

  /**
   * Possible values of Scope for App Set ID.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ScopeType {}
}
