/*
 * An empty marker interface; IRfClassType extends it, and it adds no members.
 */
package ro.evvono.pssdt.model.reflection;

public interface IRfType {

}
