/*
 * Type-use and type-parameter qualifier kept at runtime, tagged as the lower bound with NULL
 * nullness and exempt.
 */
package typeannotations;

import qualifiers.Bound;
import qualifiers.BoundKind;
import qualifiers.Exempt;
import qualifiers.NullKind;
import qualifiers.Nullness;
import qualifiers.Qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Its empty qualifier list names no other qualifier, while BoundedType names this one.
 */
@Target ({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Exempt
@Qualifier({})
@Bound(BoundKind.LOWER_BOUND)
@Nullness(NullKind.NULL)
public @interface NullableType {
}
