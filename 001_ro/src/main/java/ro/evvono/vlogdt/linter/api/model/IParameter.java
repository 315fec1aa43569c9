/*
 * Parameter source element that flags whether it sits in the parameter port list.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IParameter extends ISourceElement {
	
	public boolean isInParameterPortList();

}
