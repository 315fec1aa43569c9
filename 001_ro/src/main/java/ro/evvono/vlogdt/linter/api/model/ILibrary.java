/*
 * Library element holding classes, functions, interfaces, modules, packages, parameters and tasks.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface ILibrary extends IClassContainer, IElement,IFunctionContainer, IInterfaceContainer, IModuleContainer, IPackageContainer, IParameterContainer, ITaskContainer{

}
