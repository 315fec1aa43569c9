package ro.evvono.dvt.model.reflection;

/**
 * This marker interface uniquely identifies the implicit variable that represents the `result` of a non-void function.
 */
public interface IResultImplicitVariable {

}
