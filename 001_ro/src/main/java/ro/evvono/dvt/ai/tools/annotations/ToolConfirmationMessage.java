/*
 * Runtime-visible, class-level annotation holding a tool's confirmation text; the VS Code tool
 * processor does not copy it into package.json.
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
public @interface ToolConfirmationMessage {
	String value();
}
