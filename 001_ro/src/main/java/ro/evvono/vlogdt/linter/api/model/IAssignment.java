/*
 * Source element for an assignment, giving its left and right sides as strings.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IAssignment extends ISourceElement {

	public String getRightPart();

	public String getLeftPart();
}
