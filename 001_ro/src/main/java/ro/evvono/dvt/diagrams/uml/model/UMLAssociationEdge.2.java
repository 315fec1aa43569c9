package ro.evvono.dvt.diagrams.uml.model;

import de.cau.cs.kieler.core.kgraph.KLabel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * 
 * 		Model element corresponding to an association egde in an UML diagram.
 */
public class UMLAssociationEdge extends UMLAbstractEdge implements IUMLElement,
		IUMLViewSelectable {

	private KLabel label;

	private List<String> labels = new ArrayList<String>(4);
	private List<GoToInfo> goToInfos = new ArrayList<GoToInfo>(4);

	public UMLAssociationEdge(UMLNode source, UMLNode target, String label,
			GoToInfo goToInfo) {
		// The name is built before labels is filled; a null label appears as "A -> B : null" in
		// the name.
		super(buildLabel(source.getName(), target.getName(), label), source,
				target);

		if (label != null)
			labels.add(label);

		if (goToInfo != null)
			goToInfos.add(goToInfo);
	}

	private static String buildLabel(String source, String target, String label) {
		return source + " -> " + target + " : " + label;
	}

	@Override
	public boolean isAssociation() {
		return true;
	}

	/**
	 * Returns null both when there is no go-to info and when several are present, so callers
	 * cannot tell the two apart.
	 */
	public GoToInfo getGoToInfo() {
		if (goToInfos.size() == 1)
			return goToInfos.get(0);
		else
			return null;
	}

	public void setLabel(KLabel label) {
		this.label = label;
	}

	public KLabel getLabel() {
		return label;
	}

	/**
	 * Empty string when no label was given; with several labels only the first is shown.
	 */
	public String getLabelText() {
		return labels.isEmpty() ? "" : labels.get(0);
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		return goToInfos;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((goToInfos == null) ? 0 : goToInfos.hashCode());
		result = prime * result + ((labels == null) ? 0 : labels.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass check already rejects null and a different class, so the class test below
		// never fails.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		UMLAssociationEdge other = (UMLAssociationEdge) obj;
		if (goToInfos == null) {
			if (other.goToInfos != null)
				return false;
		} else if (!goToInfos.equals(other.goToInfos)) {
			return false;
		}
		if (labels == null) {
			if (other.labels != null)
				return false;
		} else if (!labels.equals(other.labels)) {
			return false;
		}
		return true;
	}

}
