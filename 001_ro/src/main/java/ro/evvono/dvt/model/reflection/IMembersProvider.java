/*
 * Looks up the local member matching a given named element.
 */
package ro.evvono.dvt.model.reflection;

public interface IMembersProvider {
	IRfNamedElement getLocalMember(IRfNamedElement rfField);
}
