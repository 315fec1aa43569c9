/*
 * Port source element that reports its direction as plain text.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IPort extends ISourceElement {
	
	public String getDirection();

}
