/*
 * Base for diagrams of a named model element. The constructor derives the project, a unique name
 * and two labels. When a path and the project's elaboration memory exist, the element is resolved
 * through that memory. Only a path to the element is kept, and getNamedElement resolves it again
 * in the project. Equality and hashing use the project, name, label and niceLabel, so diagrams
 * with equal descriptions and prefixes compare equal.
 */
package ro.evvono.dvt.diagrams;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public abstract class DNamedElementDiagram implements DDiagram
{
	protected final IProject project;
	protected final String name;
	protected final String label;
	protected String niceLabel;
	protected final RfElementPath elementPath;

	protected DNamedElementDiagram(IRfNamedElement element, String start, ElementPath elementPath)
	{
		this.project = element.getRfProject() != null ? element.getRfProject().getProject() : null;

		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);

		IRfNamedElement resolved = null;
		// Falls back to the given element when there is no memory or no path.
		if (memory == null || elementPath == null)
		{
			resolved = element;
		}
		else
		{
			resolved = memory.getElement(elementPath, false);
		}
		// Line breaks become spaces, so "a\nb" gives "a b".
		name = NLUtils.describeElement(element, resolved, elementPath).replace("\n", " ");
		label = start + name;
		// The stored path is built from the element, not from the elementPath argument.
		this.elementPath = RfElementPath.path(element);
		niceLabel = start + this.elementPath.toNiceString();
	}

	public IRfNamedElement getNamedElement()
	{
		return elementPath.toNamedElement(project);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public String getDisplayName()
	{
		return niceLabel;
	}

	@Override
	public IProject getProject2()
	{
		return project;
	}

	/**
	 * Hashes the same four fields equals compares; elementPath is not included.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((project == null) ? 0 : project.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((niceLabel == null) ? 0 : niceLabel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class comparison means instances of different subclasses never compare equal.
		if (getClass() != obj.getClass()) return false;
		DNamedElementDiagram other = (DNamedElementDiagram) obj;
		if (project == null)
		{
			if (other.project != null) return false;
		}
		else if (!project.equals(other.project)) return false;
		if (name == null)
		{
			if (other.name != null) return false;
		}
		else if (!name.equals(other.name)) return false;
		if (label == null)
		{
			if (other.label != null) return false;
		}
		else if (!label.equals(other.label)) return false;
		if (niceLabel == null)
		{
			if (other.niceLabel != null) return false;
		}
		else if (!niceLabel.equals(other.niceLabel)) return false;
		return true;
	}
}
