/*
 * Class-level boolean flag; the VS Code processor drops any tool whose value is false and prints a
 * warning that it was skipped.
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
public @interface ToolIncludeInVSCode {
	boolean value();
}
