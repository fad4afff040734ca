/*
 * Runtime-kept type-use annotation tagged with the RECEIVER and RETURN bound kinds, carrying
 * @Marker where the others here carry @Qualifier.
 */
package typeannotations;

import qualifiers.BoundKind;
import qualifiers.Bounds;
import qualifiers.Marker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target ({ ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Bounds ({ BoundKind.RECEIVER, BoundKind.RETURN})
@Marker
public @interface ReceiverReturnType {
}
