/*
 * Wraps an elaboration instance together with a text prefix so that the instance can be labelled
 * on a diagram. getDiagramName builds the label from the instance's element. Dummy instances use
 * their own name or their design's name, array elements use the last segment of the instance path,
 * and all other elements use their diagram name. Only the last two cases get the prefix. The other
 * accessors delegate to the wrapped instance, while equality and hashing combine prefix and
 * instance, so one instance under two prefixes gives two distinct keys.
 */
package ro.evvono.dvt.elaboration.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DiagramInstanceWrapper {

	private ELInstance instance;

	private String prefix = "";

	public DiagramInstanceWrapper(ELInstance instance) {
		this.instance = instance;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public ELInstance getInstance() {
		return instance;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getDiagramName() {

		IRfInstanceElement instanceElement = getInstanceElement();
		if (instanceElement == null) {
			// With no element there is no label, and the empty string is returned instead of
			// failing.
			return "";
		}
		if (instanceElement instanceof DummyInstance) {
			DummyInstance dummy = (DummyInstance) instanceElement;
			if (dummy.isGenerateInstance()) {
				String name = dummy.getName();
				// A generated dummy keeps its own name only when that name contains "<"; otherwise
				// the design's name is used.
				return name.contains("<") ? name : dummy.design.getName();
			}
			return dummy.design.getNameForDiagram();
		}

		if (instanceElement.isArray()) {
			// Arrays take their label from the instance path rather than from the element; for
			// example, prefix "u_" and last segment "x" give "u_x".
			return prefix + instance.getPath().lastSegment();
		}
		return prefix + instanceElement.getNameForDiagram();
	}

	public IRfInstanceElement getInstanceElement() {
		return instance.getElement();
	}

	public ElementPath getElementPath() {
		return instance.getPath();
	}

	public IRfNamedElement getNamedElement(boolean violateKind) {
		return instance.getNamedElement(violateKind);
	}

	@Override
	public String toString() {
		return instance.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
		result = prime * result + ((instance == null) ? 0 : instance.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiagramInstanceWrapper other = (DiagramInstanceWrapper) obj;
		if (prefix == null) {
			if (other.prefix != null)
				return false;
		} else if (!prefix.equals(other.prefix))
			return false;
		if (instance == null) {
			if (other.instance != null)
				return false;
		} else if (!instance.equals(other.instance))
			return false;
		return true;
	}

}
