package ro.evvono.vlogdt.linter.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* This annotation is used to connect a check with an OVM check name.
*/
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckName {
	/**
	* The value of the name of the OVM check associated with this check
	*/
	String value();
}
