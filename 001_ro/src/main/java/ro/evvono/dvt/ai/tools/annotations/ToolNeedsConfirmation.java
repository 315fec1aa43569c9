/*
 * Runtime-visible, class-level boolean on a tool, set to false on the wait tool; the VS Code
 * processor does not copy it.
 */
package ro.evvono.dvt.ai.tools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ToolNeedsConfirmation {
	boolean value();
}
