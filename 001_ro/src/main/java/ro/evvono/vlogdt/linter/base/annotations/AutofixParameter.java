package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* This annotation is used to automatically set a parameter exposed by the linter programmatically from outside.
*/
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutofixParameter {
	/**
	 * The parameter name
	 */
	String name();
	/**
	 * The parameter type
	 */
	CheckParameterType type();
	/**
	 * The parameter value that will be set if the linter is run normally. This value should be one of the elements from allowedValues, and it must not be null.
	 */
	String defaultValue();
	/**
	 * A short parameter description
	 */
	String description();
	/**
	 * The list of allowed values for this parameter. An empty array means the parameter can have any value.
	 */
	String[] allowedValues() default {};
	/**
	 * The prompt that will be shown in the GUI when asking the user to modify this parameter. This value must not be null.
	 */
	String guiPrompt();
}
