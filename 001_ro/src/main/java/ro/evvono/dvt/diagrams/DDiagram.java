package ro.evvono.dvt.diagrams;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * Base interface for all diagram inputs
 *
 */
public interface DDiagram
{
	/**
	 * Can be null when the element has no project.
	 */
	public IProject getProject2();

	/**
	 * Unique name encoding this diagram, include the path and type in the name to make it unique
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Human readable name used as a label for this diagram
	 * 
	 * @return
	 */
	public String getLabel();

	//////////////////////////////////////////////////////////////////////////////
	// delegate methods
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Delegate method for {@link #getLabel()}
	 * 
	 * @return
	 */
	public default String getDisplayName()
	{
		return getLabel();
	}

	//////////////////////////////////////////////////////////////////////////////
	// internal api methods
	//////////////////////////////////////////////////////////////////////////////

	DGenerator<? extends DDiagram, ? extends DObject> getGenerator();
}
