package ro.evvono.dvt.model.reflection;

import java.lang.annotation.Documented;

/**
 * Marker annotation documenting that a value must not be null.
 */
@Documented
public @interface NotNull {
}
