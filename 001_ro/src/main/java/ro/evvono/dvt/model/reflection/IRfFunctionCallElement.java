/*
 * Declares no members and extends nothing, so it acts only as a tag type that classes can
 * implement.
 */
package ro.evvono.dvt.model.reflection;

@SuppressWarnings("javadoc")
public interface IRfFunctionCallElement
{
}
