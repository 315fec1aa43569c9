package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container annotation holding the repeated CheckParameterOverride annotations set for a certain check.
 * @see ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckParametersOverrides {
	/**
	 * The list of parameter overrides
	 */
	CheckParameterOverride[] value();
}
