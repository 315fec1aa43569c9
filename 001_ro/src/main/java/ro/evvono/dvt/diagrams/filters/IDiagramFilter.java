package ro.evvono.dvt.diagrams.filters;

import org.eclipse.swt.graphics.RGB;

/**
 * An interface for a filter of diagram
 */
public interface IDiagramFilter {
	
	/**
	 * Read-only view of one diagram filter's display state.
	 */
	boolean isVisible();
	
	boolean isEnabled();
	
	String getLabel();
	
	RGB getColor();
	
	String getKey();
	
	String getDescription();
	
	boolean isDefault();
	
	boolean isReduced();
	
	boolean isHidden();
}
