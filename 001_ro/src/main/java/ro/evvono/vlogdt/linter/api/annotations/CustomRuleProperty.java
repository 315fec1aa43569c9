package ro.evvono.vlogdt.linter.api.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define a rule property.
 * Example:
 * e.g. <code>(CustomRuleProperty(key = "trimSpaces", value = "false", description = "If it's true, spaces from the module name will be removed."))</code>
 *
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CustomRuleProperty {

	/**
	 * The property key.
	 */
	String key();

	/**
	 * The property value.
	 */
	String value();

	/**
	 * Optional. The rule property's description.
	 */
	String description() default "";

	/**
	 * If set to true, the property must be specified in the ruleset.
	 */
	boolean required() default false;
}
