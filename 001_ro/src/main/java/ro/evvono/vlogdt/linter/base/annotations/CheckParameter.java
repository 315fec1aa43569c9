package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to set user configurable parameters for a check.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckParameter {
	/**
	 * The parameter name
	 */
	String name();
	/**
	 * This specifies if this parameter is mandatory or optional.
	 */
	CheckParameterRequired required();
	/**
	 * The parameter type
	 */
	CheckParameterType type();
	/**
	 * The parameter default value
	 */
	String defaultValue();
	/**
	 * A short parameter description
	 */
	String description();

	/**
	 * Flag specifying if this parameter is visible
	 */
	boolean isVisible() default true;
}
