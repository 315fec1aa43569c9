/*
 * Cover point source element, declaring no members beyond ISourceElement.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface ICoverPoint extends ISourceElement {

}
