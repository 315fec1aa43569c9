package ro.evvono.vlogdt.model;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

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
	 * Mark this module as open in an editor or not
	 * 
	 * @param active
	 */
	void setActive(boolean active);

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


	/**
	 * Runs the module's rebuild job now, on the given document when not null.
	 */
	void rebuild(IProgressMonitor monitor, IDocument document);

	void scheduleRebuild(boolean runInDVTEngine, boolean fullRebuild, long delay, boolean isUiCall);

	void scheduleRebuildWithDocument(boolean runInDVTEngine, boolean fullRebuild, long delay, IDocument document,
			boolean isUiCall);

	/**
	 * Cancels the pending rebuild and schedules a new one after delay ms; with onlyCancelJob only
	 * this module's job is cancelled first.
	 */
	void scheduleRebuildFull(boolean runInDVTEngine, boolean fullRebuild, long delay, IDocument document,
			boolean isUiCall, boolean onlyCancelJob);

	void runIncremental(IProgressMonitor monitor, boolean isCancelled);

	/**
	 * @return true when the last incremental build was cancelled
	 */
	boolean isCancelled();

	void runTask(IProgressMonitor monitor, String taskName, boolean isCancelled);

	/**
	 * Sets the errors of the module; with useCanonicalFilePath they are renamed to problemFile.
	 */
	void applyProblems(List<VlogProblem> problems, boolean useCanonicalFilePath, String problemFile);

	/**
	 * Sets the warnings of the module; with useCanonicalFilePath they are renamed to problemFile.
	 */
	void reportProblems(List<VlogProblem> problems, boolean useCanonicalFilePath, String problemFile);

	/**
	 * Registers a file instance parsed by vlog for this module.
	 */
	void register(IDVTFileInstance file, VlogSVlog vlog);

	void notifyChange(Object source);

	Object getSource();

	void cancelRebuild();

	boolean isSuspended();

	void setSuspended(boolean suspended);

	/**
	 * @return true while a build of the module runs or its rebuild job is pending
	 */
	boolean isBusy();

	void setBusy(boolean busy);
}
