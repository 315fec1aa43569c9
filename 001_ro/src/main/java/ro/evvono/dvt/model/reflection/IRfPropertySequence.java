package ro.evvono.dvt.model.reflection;

/**
 *  A sequence/property definition.
 */
public interface IRfPropertySequence extends IRfNamedElement {


}  // interface IRfPropertySequence
