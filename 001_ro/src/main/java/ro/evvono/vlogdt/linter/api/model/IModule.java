/*
 * Module type in the model, containing blocks, assertions, classes, instances, ports, nested
 * modules and more.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IModule extends IActionBlockContainer, IAssertionContainer, IClassContainer, ICoverGroupContainer, IFieldContainer, IFunctionContainer, IInstanceContainer, IModuleContainer, IParameterContainer, IPortContainer, ISourceElement, ITaskContainer, IType, IWaitContainer{

}
