/*
 * Documented marker annotation, itself carrying MetaMarker, for types, fields, methods and
 * constructors; with default retention it stays in class files but is not visible to run-time
 * reflection.
 */
package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import app.meta.MetaMarker;

/**
 * 自定义的标记注解
 */
@Documented
@Target({
        ElementType.TYPE,
        ElementType.FIELD,
        ElementType.METHOD,
        ElementType.CONSTRUCTOR,
})
@MetaMarker
public @interface CustomMarker {
}
