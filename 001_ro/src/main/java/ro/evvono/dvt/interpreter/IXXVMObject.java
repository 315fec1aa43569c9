package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.GoToInfo;

public interface IXXVMObject {
	/**
	 * Possible values returned by getKind.
	 */
	public static final String OBJECT_KIND = "object";
	public static final String COMPONENT_KIND = "component";
	public static final String PORT_KIND = "port";
	public static final String CUSTOM_PORT_KIND = "custom-port";

	/**
	 * Obtain the object kind
	 *
	 * @return object kind
	 */
	public String getKind();

	/**
	 * Obtain type of the object
	 *
	 * @return type
	 */
	public String getType();

	/**
	 * Obtain the definition information of this element
	 *
	 * @return definition information
	 */
	public GoToInfo getDefinitionInfo();

	/**
	 * Obtain the declaration information of this element
	 *
	 * @return declaration information
	 */
	public GoToInfo getDeclarationInfo();

	/**
	 * Obtain the name of the object
	 *
	 * @return name
	 */
	public String getName();

	/**
	 * Obtain the dotted hierarchical name of the object
	 *
	 * @return full name
	 */
	public String getFullName();

	/**
	 * Append to a string builder in order to obtain the display text
	 *
	 * @param sb builder
	 */
	public void appendTo(StringBuilder sb);

	/**
	 * Obtain the display text of the object
	 *
	 * @return display text
	 */
	public String getDisplayText();

}
