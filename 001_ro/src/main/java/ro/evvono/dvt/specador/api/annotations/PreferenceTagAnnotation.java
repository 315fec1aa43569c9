package ro.evvono.dvt.specador.api.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field with the preference tag it is bound to.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PreferenceTagAnnotation {

	/**
	 * The tag this field is bound to. There is no default, so every use must name one.
	 */
	public PreferenceTag tag();
}
