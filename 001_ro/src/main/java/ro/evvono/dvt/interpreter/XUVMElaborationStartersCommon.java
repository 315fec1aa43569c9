/*
 * Holds the elaboration starter's simple and qualified names, and a protected static starter list
 * shared by subclasses that stays null until assigned.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

/**
 * Common for {@link XUVMElaborationStarters}.
 */
public abstract class XUVMElaborationStartersCommon {

	public static final String SIMPLE_NAME = "XUVMElaborationStarter";
	/**
	 * Resolves to "ro.evvono.dvt.XUVMElaborationStarter".
	 */
	public static final String QUALIFIED_NAME = "ro.evvono.dvt" + "." + SIMPLE_NAME;
	
	protected static List<IXUVMElaborationStarter> starters;
	
}
