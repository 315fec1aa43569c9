/*
 * Supplies the fixed texts for four new-file operations started from quick fixes or assists, read
 * through the IOperationType getters. Each constant passes three strings in constructor order. The
 * first becomes the pattern, the second the subtitle and the third the description. The fields are
 * set once at construction and are only read afterwards.
 */
package ro.evvono.dvt.wizards.newfile;

public enum QuickFixOrAssistType implements IOperationType {

	// ================================================================================
	//	Enum Fields
	// ================================================================================

	EXTRACT_TO_MODULE_TYPE("New File for Extracted Module", //$NON-NLS-1$
				"Fill in New File for Extracted Module Name and Location", //$NON-NLS-1$
				"Creates a new file containing the extracted module."), //$NON-NLS-1$

	/**
	 * The description holds a newline, so it spans two lines wherever it is shown.
	 */
	MOVE_SELECTION_TO_NEW_FILE_TYPE("New File for Selection", //$NON-NLS-1$
				"Fill in New File Name and Location", //$NON-NLS-1$
				"A new file containing the selection will be created in the specified location.\n" //$NON-NLS-1$
				+ "The selection will be replaced by an `include of the new file."), //$NON-NLS-1$
	
	CREATE_CLASS_IN_NEW_FILE("New file for created class", //$NON-NLS-1$
				"Fill in New File for Class Name and Location", //$NON-NLS-1$
				"Creates a new file containing the currently non-existing class."), //$NON-NLS-1$
	
	CREATE_INTERFACE_CLASS_IN_NEW_FILE("New file for created interface class", //$NON-NLS-1$
				"Fill in New File for Interface Class Name and Location", //$NON-NLS-1$
				"Creates a new file containing the currently non-existing interface class."); //$NON-NLS-1$
	
	// ================================================================================
	//	Member Fields
	// ================================================================================

	private String pattern;

	private String subtitle;

	private String description;

	// ================================================================================
	//	Constructors
	// ================================================================================

	QuickFixOrAssistType() {
		// Only the pattern is set explicitly; subtitle and description keep their default null, so
		// all three getters return null for a constant built this way.
		pattern = null;
	}

	/**
	 * Arguments are stored as pattern, subtitle, description, so swapping two strings in a
	 * constant swaps what the getters return.
	 */
	QuickFixOrAssistType(String pattern, String subtitle, String description) {
		this.pattern = pattern;
		this.subtitle = subtitle;
		this.description = description;
	}

	// ================================================================================
	//	Methods inherited from interface ro.evvono.dvt.wizards.newfile.IOperationType
	// ================================================================================

	@Override
	public String getPattern() {
		return pattern;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public String getDescription() {
		return description;
	}

}
