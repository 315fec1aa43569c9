package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to set the autofix descriptor class of a Check.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckAutofix {
	/**
	 * The descriptor class for the annotated check. Any class is accepted, since the type is
	 * Class<?>.
	 */
	Class<?> value();
}
