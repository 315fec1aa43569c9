/*
 * Call site giving the called IMethod and its arguments as ordered strings.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.List;

public interface IMethodCall extends ISourceElement {

	public IMethod getMethod();
	
	public List<String> getArguments();
}
