/*
 * Package element holding classes, cover groups, fields, functions, parameters and tasks.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IPackage extends IClassContainer, ICoverGroupContainer, IElement, IFieldContainer, IFunctionContainer, IParameterContainer, ITaskContainer{

}
