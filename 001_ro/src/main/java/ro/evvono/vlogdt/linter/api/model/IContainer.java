/*
 * Empty marker type that every IElement reports as its enclosing container.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IContainer {
}
