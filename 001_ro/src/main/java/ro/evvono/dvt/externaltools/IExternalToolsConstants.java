/*
 * Gathers the constant keys, limits, flags and kind identifiers of the external tools code in one
 * interface, whose fields are implicitly public, static and final.
 */
package ro.evvono.dvt.externaltools;

/**
 * Common external tools constants.
 *
 */
public interface IExternalToolsConstants {

	// attributes
	public static final String ATTR_BUILDER_NAME_KEY = "ATTR_BUILDER_NAME"; //$NON-NLS-1$
	/**
	 * Each attribute key's value is its constant name without the _KEY suffix, so renaming a
	 * constant does not change the stored key string.
	 */
	public static final String ATTR_BUILDER_ENABLED_KEY = "ATTR_BUILDER_ENABLED"; //$NON-NLS-1$
	public static final String ATTR_FILTERS_KIND_KEY = "ATTR_FILTERS_KIND"; //$NON-NLS-1$
	public static final String ATTR_TRIGGERS_CONFIGURED_KEY = "ATTR_TRIGGERS_CONFIGURED"; //$NON-NLS-1$
	public static final String ATTR_WORKING_DIRECTORY_KEY = "ATTR_WORKING_DIRECTORY"; //$NON-NLS-1$
	public static final String ATTR_AUTO_COMMAND_KEY = "ATTR_AUTO_COMMAND"; //$NON-NLS-1$
	public static final String ATTR_FULL_COMMAND_KEY = "ATTR_FULL_COMMAND"; //$NON-NLS-1$
	public static final String ATTR_CLEAN_COMMAND_KEY = "ATTR_CLEAN_COMMAND"; //$NON-NLS-1$
	public static final String ATTR_APPEND_ENVIRONMENT_VARIABLES_KEY = "ATTR_APPEND_ENVIRONMENT_VARIABLES"; //$NON-NLS-1$
	public static final String ATTR_ENVIRONMENT_VARIABLES_KEY = "ATTR_ENVIRONMENT_VARIABLES"; //$NON-NLS-1$

	// limits
	public static final int MAX_ENTRIES = 150;

	// constants
	public static final String RESOURCE_LOC_VARIABLE = "resource_loc"; //$NON-NLS-1$

	/**
	 * FLAG_NONE is 0 and FLAG_SET is 1.
	 */
	public static final int FLAG_NONE = 0;
	public static final int FLAG_SET = 1;

	/**
	 * Unlike the kinds below, the user-defined kind is plain text with a space rather than a
	 * dotted identifier.
	 */
	public final static String USER_DEFINED_KIND = "User defined"; //$NON-NLS-1$

	/**
	 * The tool kinds share the ro.evvono.dvt. prefix and end in Kind, so each value differs from
	 * USER_DEFINED_KIND.
	 */
	public static final String GENERIC_KIND = "ro.evvono.dvt.genericKind"; //$NON-NLS-1$
	public static final String VHDLDT_KIND = "ro.evvono.dvt.vhdldtKind"; //$NON-NLS-1$
	public static final String VLOGDT_KIND = "ro.evvono.dvt.vlogdtKind"; //$NON-NLS-1$
	public static final String EDT_KIND = "ro.evvono.dvt.edtKind"; //$NON-NLS-1$
	public static final String SLNDT_KIND = "ro.evvono.dvt.slndtKind"; //$NON-NLS-1$
	public static final String SDLDT_KIND = "ro.evvono.dvt.sdldtKind"; //$NON-NLS-1$
	public static final String MSDLDT_KIND = "ro.evvono.dvt.msdldtKind"; //$NON-NLS-1$
	public static final String PSSDT_KIND = "ro.evvono.dvt.pssdtKind"; //$NON-NLS-1$
}
