/*
 * Interface type in the model, combining the listed container roles with source-element and type
 * roles.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IInterface extends IActionBlockContainer, IAssertionContainer, ICoverGroupContainer, IFieldContainer, IFunctionContainer, IInstanceContainer, IParameterContainer, IPortContainer, ISourceElement, ITaskContainer, IType, IWaitContainer{

}
