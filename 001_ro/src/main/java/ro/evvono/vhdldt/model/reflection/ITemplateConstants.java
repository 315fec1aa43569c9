package ro.evvono.vhdldt.model.reflection;

/**
 * Context type identifiers of the VHDL code templates.
 */
public interface ITemplateConstants {

	public static final String CONTEXT_UNKNOWN = "ro.evvono.vhdldt.templates.contextType.unknown"; //$NON-NLS-1$
	public static final String CONTEXT_UNIT = "ro.evvono.vhdldt.templates.contextType.unit"; //$NON-NLS-1$
	public static final String CONTEXT_MEMBER = "ro.evvono.vhdldt.templates.contextType.member"; //$NON-NLS-1$
	public static final String CONTEXT_ACTION = "ro.evvono.vhdldt.templates.contextType.action"; //$NON-NLS-1$
	public static final String CONTEXT_FILE_CONTENT = "ro.evvono.vhdldt.templates.contextType.file_content"; //$NON-NLS-1$
}
