package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* This annotation is used to connect a check with a rule ID.
*/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckID {
	/**
	* The value of the ID associated with this check
	*/
	String value();
}
