package ro.evvono.vlogdt.model;

import java.util.List;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.parser.VlogProblem;
import ro.evvono.vlogdt.parser.VlogSVlog;

/**
 * Interface for Module Class
 */
public interface IVlogModule extends IDVTFile {

	/**
	 * Gets if the build on the Module ignore all refresh operations
	 * 
	 * @return if the build on the Module ignore all refresh operations
	 */
	boolean isAutoBuildStop();

	/**
	 * Is this Module encrypted
	 * 
	 * @return true/false
	 */
	boolean isEncrypted();

	/**
	 * True while the module has changes the model has not yet taken in.
	 */
	boolean isDirty();

	/**
	 * Mark this module as modified or not
	 * 
	 * @param isDirty
	 */
	void setDirty(boolean isDirty);

	/**
	 * Mark this module to have encrypted content
	 * 
	 * @param encrypted
	 */
	void setEncrypted(boolean encrypted);

	/**
	 * Notify all the modules that depend on this one that it's instance is
	 * parsed. <br>
	 * Updates the cross-references and marks the dependent modules for build.
	 * 
	 * @param newInstance
	 *            The new instance of the parsed module
	 * @param responsibleParser
	 *            The parser who made the parse
	 */
	void notifyInstanceParsing(IDVTFileInstance newInstance, VlogSVlog responsibleParser);

	/**
	 * Set the Errors to the GUI <br>
	 * 
	 * @param errors
	 *            The list with the errors to be attached to the module
	 * @param clear
	 *            Should clear all errors belonging to the current responsible
	 *            parser or not
	 * @param lang
	 */
	void setErrors(List<VlogProblem> errors, boolean clear, String lang);

	/**
	 * Set the Warnings to the GUI <br>
	 * 
	 * @param warnings
	 *            The list with the warnings to be attached to the module
	 * @param clear
	 *            Should clear all warnings belonging to the current responsible
	 *            parser or not
	 * @param lang
	 */
	void setWarnings(List<VlogProblem> warnings, boolean clear, String lang);

}
