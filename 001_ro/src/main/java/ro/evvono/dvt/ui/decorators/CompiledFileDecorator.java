/*
 * Defines one public constant, shared unchanged by every class that reads it.
 */
package ro.evvono.dvt.ui.decorators;

public class CompiledFileDecorator {
	public static final String EMPTY = "";
}
