/*
 * Contract for a parent that accepts definition elements added as children.
 */
package ro.evvono.edt.base.model.reflection;

public interface IRfLayersParent {
	public void addChild(RfDefElement child);
}
