package ro.evvono.dvt.ui.views;

/**
 * The type of views from where we write to BCXml.
 */
public enum BCXmlTopSaverViewType {
	/**
	 * writeTopToBCXML acts only on this value; new values fall to its default branch and write
	 * nothing.
	 */
	DESIGN_HIERARCHY_ELABORATION;

}
