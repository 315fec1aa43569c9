package ro.evvono.dvt.wizards.newfile;

/**
 * Interface for all operation types that might imply creating a new file.
 */
public interface IOperationType {

	// ================================================================================
	//	Public Methods
	// ================================================================================

	/**
	 * @return the pattern that will constitute the file name of the new file.
	 */
	public String getPattern();

	/**
	 * @return the subtitle text that will be displayed on the wizard page
	 */
	public String getSubtitle();

	/**
	 * @return a description of the operation that will be displayed on the wizard page
	 */
	public String getDescription();
}
