package ro.evvono.dvt.buildconfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a value of a build configuration enum as deprecated (see {@link IBuildConfigEnum#isDeprecated()}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeprecatedBCEnum {
}
