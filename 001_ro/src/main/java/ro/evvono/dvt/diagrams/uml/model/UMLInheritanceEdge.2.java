package ro.evvono.dvt.diagrams.uml.model;

import java.util.Collection;
import java.util.Collections;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * 
 * 		Model element corresponding to an inheritance egde in an UML diagram.
 */
public class UMLInheritanceEdge extends UMLAbstractEdge implements
		IUMLElement, IUMLInspectViewSelectable {

	private String label;
	private boolean reversed;

	public UMLInheritanceEdge(UMLNode source, UMLNode target) {
		super(buildLabel(source.getName(), target.getName()), source, target);
		// True only when the child is unfolded and the parent is folded; checked once here, so
		// later folding changes do not update it.
		this.reversed = !source.isFolded() && target.isFolded();
	}
	
	/**
	 * Target is the parent and source the child, so the edge points from subclass to superclass.
	 */
	public UMLNode getParent() {
		return super.getTarget();
	}
	
	public UMLNode getChild() {
		return super.getSource();
	}

	private static String buildLabel(String source, String target) {
		return source + " -> " + target;
	}

	@Override
	public boolean isInheritance() {
		return true;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isReversed() {
		return reversed;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
		// Go-to locations are those of the child node; an edge with no child yields an empty list.
		UMLNode child = getChild();
		return child != null ? child.getGoToInfos() : Collections.<GoToInfo> emptyList();
	}

}
