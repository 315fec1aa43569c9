/*
 * Declares no members of its own, so implementers offer only the class-element contract it
 * extends.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfClassElement;

public interface IRfInheritance extends IRfClassElement {

}
