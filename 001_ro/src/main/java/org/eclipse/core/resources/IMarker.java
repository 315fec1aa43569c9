package org.eclipse.core.resources;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * A marker on a resource: a type and attributes, such as a problem's message, severity and
 * position. Markers are kept per resource and live until deleted.
 */
public interface IMarker {

	/**
	 * Marker type ids; IResource.findMarkers and deleteMarkers take them as the type.
	 */
	String MARKER = "org.eclipse.core.resources.marker"; //$NON-NLS-1$
	String PROBLEM = "org.eclipse.core.resources.problemmarker"; //$NON-NLS-1$
	String TEXT = "org.eclipse.core.resources.textmarker"; //$NON-NLS-1$
	String BOOKMARK = "org.eclipse.core.resources.bookmark"; //$NON-NLS-1$

	/**
	 * Attribute names, the keys of the map getAttributes returns.
	 */
	String SEVERITY = "severity"; //$NON-NLS-1$
	String MESSAGE = "message"; //$NON-NLS-1$
	String LOCATION = "location"; //$NON-NLS-1$
	String PRIORITY = "priority"; //$NON-NLS-1$
	String CHAR_START = "charStart"; //$NON-NLS-1$
	String CHAR_END = "charEnd"; //$NON-NLS-1$
	String LINE_NUMBER = "lineNumber"; //$NON-NLS-1$

	/**
	 * Shares the value 2 with SEVERITY_ERROR; the attribute name tells them apart.
	 */
	int PRIORITY_HIGH = 2;

	/**
	 * Severity rises with the value, so a higher int is more severe.
	 */
	int SEVERITY_ERROR = 2;
	int SEVERITY_WARNING = 1;
	int SEVERITY_INFO = 0;

	void delete() throws CoreException;

	boolean exists();

	Object getAttribute(String attributeName) throws CoreException;

	/**
	 * The typed reads take a default and so declare no CoreException.
	 */
	int getAttribute(String attributeName, int defaultValue);

	String getAttribute(String attributeName, String defaultValue);

	boolean getAttribute(String attributeName, boolean defaultValue);

	Map<String, Object> getAttributes() throws CoreException;

	Object[] getAttributes(String[] attributeNames) throws CoreException;

	long getCreationTime() throws CoreException;

	long getId();

	IResource getResource();

	String getType() throws CoreException;

	boolean isSubtypeOf(String superType) throws CoreException;

	void setAttribute(String attributeName, int value) throws CoreException;

	void setAttribute(String attributeName, Object value) throws CoreException;

	void setAttribute(String attributeName, boolean value) throws CoreException;

	void setAttribute(String attributeName, String value) throws CoreException;

	void setAttributes(String[] attributeNames, Object[] values) throws CoreException;

	void setAttributes(Map<String, ? extends Object> attributes) throws CoreException;
}
