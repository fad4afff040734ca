package annotations;

import qualifiers.Qualifier;
import qualifiers.Unchecked;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A qualifier with no runtime presence.
 */
@Target ({  })
@Retention(RetentionPolicy.SOURCE)
@Documented
@Unchecked
@Qualifier({})
public @interface SourceOnlyMarker {
}
