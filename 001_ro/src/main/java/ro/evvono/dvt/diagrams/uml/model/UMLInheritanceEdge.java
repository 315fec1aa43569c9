/*
 * Inheritance edge from a child node (source) to its parent (target), carrying an optional display
 * label and a flag for a class implementing an interface. Navigation targets come from the parent
 * node.
 */
package ro.evvono.dvt.diagrams.uml.model;

import java.util.Collection;
import java.util.Collections;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Class used for holding all inheritance relation data
 * <p>
 * 		Model element corresponding to an inheritance egde in an UML diagram.
 */
public class UMLInheritanceEdge extends UMLAbstractEdge implements IUMLElement, IUMLInspectViewSelectable
{


	private String label;
	private boolean implementsInterface;

	public UMLInheritanceEdge(UMLNode source, UMLNode target)
	{
		super(buildLabel(source.getName(), target.getName()), source, target);

		// True only for a non-interface source and an interface target: class to interface gives
		// true, while interface to interface or class to class gives false.
		implementsInterface = source.isInterface() == false && target.isInterface() == true;
	}

	public UMLNode getSource()
	{
		return super.getSource();
	}

	public UMLNode getTarget()
	{
		return super.getTarget();
	}

	private static String buildLabel(String n1, String n2)
	{
		return n1 + " -> " + n2;
	}

	@Override
	public boolean isInheritance()
	{
		return true;
	}

	/**
	 * Kept apart from the base name set in the constructor as source -> target.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	public boolean isImplementsInterface()
	{
		return implementsInterface;
	}

	public String getLabel()
	{
		return label;
	}

	@Override
	public Collection<GoToInfo> getGoToInfos() {
	    UMLNode target = getTarget();
	    // A missing target yields an empty list instead of null.
	    return target != null ? target.getGoToInfos() : Collections.<GoToInfo>emptyList();
	}
	private boolean reversed;
	
	public UMLNode getParent() {
		return super.getTarget();
	}
	
	public UMLNode getChild() {
		return super.getSource();
	}

	public boolean isReversed() {
		return reversed;
	}

}
