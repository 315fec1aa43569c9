/*
 * Class-level JSON Schema text for a tool's parameters, parsed into inputSchema; text that fails
 * to parse only produces a compiler warning.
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
public @interface ToolInputSchema {
	String value();
}
