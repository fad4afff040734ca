/*
 * Deprecated, documented annotation without members that applies only to type declarations.
 */
package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 标记已过时的类型
 */
@Deprecated
@Documented
@Target({
        ElementType.TYPE,
})
public @interface ObsoleteTypeMarker {
}
