/*
 * Deprecated read-only view of an ad request's targeting: child-directed tag, content rating,
 * birthday, keywords, location and personalization.
 */
package ads;

import android.location.Location;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Set;

@Deprecated
public interface AdRequestOptions {

  /**
   * Values for getChildDirectedTreatmentTag: 0 means false, 1 means true, and -1 means the flag
   * was left unspecified.
   */
  int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
  int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
  int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;

  int getChildDirectedTreatmentTag();

  @Deprecated
  boolean isDesignedForFamilies();

  @NonNull
  @Deprecated
  Date getBirthday();

  @Deprecated
  int getMaxAdContentRating();

  boolean isNonPersonalized();

  @NonNull
  Set<String> getKeywords();

  @NonNull
  Location getLocation();
}
