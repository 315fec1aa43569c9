/*
 * Empty marker interface: it declares no methods, only tags implementing types.
 */
package ro.evvono.dvt.model.reflection;

public interface IR2LDummyElement {
}
