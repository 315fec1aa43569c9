/*
 * Method element exposing a set of arguments and an external flag.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IMethod extends IActionBlockContainer, IActionContainer, IAssertionContainer, ISourceElement, IWaitContainer{
	public Set<IMethodArgument> getArguments();
	public boolean isExternal();
}
