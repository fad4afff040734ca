package annotations;

import qualifiers.Bounds;
import qualifiers.BoundKind;
import qualifiers.Qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * A type qualifier for explicit lower and upper bounds.
 */
@Target ({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Documented
@Bounds ({ BoundKind.EXPLICIT_LOWER_BOUND, BoundKind.EXPLICIT_UPPER_BOUND})
@Qualifier({})
public @interface DocumentedBoundedType {
}
