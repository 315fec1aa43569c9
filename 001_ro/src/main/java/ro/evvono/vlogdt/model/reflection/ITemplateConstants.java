/*
 * Defines template context type identifiers as shared string constants, each built from one dotted
 * prefix plus a kind name.
 */
package ro.evvono.vlogdt.model.reflection;

public interface ITemplateConstants {

	
	
	public static final String CONTEXT_UNKNOWN = "ro.evvono.vlogdt.templates.contextType.unknown"; //$NON-NLS-1$
	public static final String CONTEXT_STATEMENT = "ro.evvono.vlogdt.templates.contextType.statement"; //$NON-NLS-1$
	public static final String CONTEXT_MEMBER = "ro.evvono.vlogdt.templates.contextType.member"; //$NON-NLS-1$
	public static final String CONTEXT_ACTION = "ro.evvono.vlogdt.templates.contextType.action"; //$NON-NLS-1$
	public static final String CONTEXT_OTHER = "ro.evvono.vlogdt.templates.contextType.other"; //$NON-NLS-1$
	public static final String CONTEXT_FILE_CONTENT = "ro.evvono.vlogdt.templates.contextType.file_content"; //$NON-NLS-1$
	public static final String CONTEXT_JAVADOC_COMMENT = "ro.evvono.vlogdt.templates.contextType.javadoc_comment"; //$NON-NLS-1$

	/**
	 * Holds only the kind name, equal to the final dotted segment of CONTEXT_JAVADOC_COMMENT.
	 */
	public static final String CONTEXT_JAVADOC_COMMENT_NAME = "javadoc_comment";
}
