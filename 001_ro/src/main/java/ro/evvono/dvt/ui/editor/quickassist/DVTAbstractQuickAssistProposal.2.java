package ro.evvono.dvt.ui.editor.quickassist;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Abstract class that define the behavior for a quick assist proposal.
 */
public abstract class DVTAbstractQuickAssistProposal implements ICompletionProposal, IQuickCompletion {

	/**
	 * Set once the display string was computed; holds <code>true</code> if that computation failed.
	 */
	private AtomicBoolean failed;
	
	// context information
	
	/* reference to current editor */
	protected DVTEditor editor;
	
	/* reference to processed file */
	protected IFile file;
	
	/* reference to current document */
	protected IDocument document;
	
	/* reference to computed change */
	protected DVTTextFileChange change;
	
	/* reference to computed composite change */
	protected CompositeChange compositeChange;
	
	/**
	 * Quick assist category.
	 */
	private String category = "refactor";
	
	/**
	 * Prepare for proposal application, by computing the current context.
	 * 
	 * @param document the current trigger document.
	 * @throws Exception thrown during computation.
	 */
	protected void prepare(IDocument document) throws Exception {}
	
	/**
	 * Computes the proposal status. 
	 * 
	 * @return the current status. If the status is different than {@link CreateChangeStatus#OK}, 
	 * no change should be applied.
	 * @throws Exception thrown during computation.
	 */
	abstract protected CreateChangeStatus computeStatus() throws Exception;
	
	/**
	 * Obtain the files affected by this proposal application.
	 * 
	 * @return an array containing all the affected files.
	 * @throws Exception thrown during computation.
	 */
	abstract protected IFile[] getAffectedFiles() throws Exception;
	
	/**
	 * Apply the proposal change.
	 * 
	 * @param document the current trigger document.
	 * @throws Exception thrown during computation.
	 */
	abstract protected void applyChange(IDocument document) throws Exception;
	
	/**
	 * Gets a string to be used in the proposal selection, by computing the proposal context.
	 * 
	 * @return the display string.
	 * @throws Exception thrown during computation.
	 */
	abstract protected String computeDisplayString() throws Exception;
	
	/**
	 * Get the proposal label.
	 * 
	 * @return the label string.
	 */
	abstract protected String getLabel();
	
	
	/**
	 * Tells whether computing the proposal failed. If <code>findingAllValidFixes</code> is set and
	 * the display string was not computed yet, it is computed first.
	 * 
	 * @return <code>true</code> if computing the proposal failed,
	 * <code>false</code> otherwise or if it was not computed.
	 */
	public boolean isValid(boolean findingAllValidFixes) {
		// Computing the display string is how a failure gets detected; with findingAllValidFixes
		// false, a proposal that was never computed is treated as having no failure.
		if (failed == null && findingAllValidFixes) {
			getDisplayString();
		}
		if (failed == null) {
			return false;
		}
		return failed.get();
	}
	
	@Override
	public void apply(IDocument document) {
		try {
			prepare(document);
			// CANCEL exits quietly, ERROR shows the display string as an error, and OK falls
			// through to the edit.
			CreateChangeStatus status = computeStatus();			
			
			switch (status) {
			case CANCEL:
				return;
			case ERROR:
				DVTQuickAssistUtil.showError(getDisplayString());
				return;
			default:			
				IFile[] files = getAffectedFiles();
				
				// A null file list is turned into an exception so that it reaches the common error
				// dialog and logging path.
				if (files == null) {
					throw new Exception();
				}
				
				// The files are checked for modification before the document is edited.
				DVTFileModificationValidator.validateFiles(null, files);
				applyChange(document);
				break;
			}
		} catch (Exception e) {
			// A cancel raised through CoreException with CANCEL_STATUS ends quietly, without a
			// dialog or log entry.
			if (e instanceof CoreException && ((CoreException)e).getStatus() == Status.CANCEL_STATUS) {
				return;
			}
			DVTQuickAssistUtil.showError(getDisplayString());
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// DESCRIPTION PROPERTIES

	@Override
	public String getAdditionalProposalInfo() {
		// isValid(false) returns true only when an earlier display string computation failed, so
		// the error text appears only after a failure has been recorded.
		if (isValid(false)) {
			return "An internal error has occured while computing the quick assist proposal. <br><br>"
					+ " Please send an issue report from menu <b>Help > DVT Quick Help > Report an issue.</b>";
		}
		return null;
	}

	@Override
	public Point getSelection(IDocument document) {
		// not used
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		// not used
		return null;
	}

	@Override
	public String getDisplayString() {
		// The flag is created before the computation, so a successful call still marks the
		// proposal as computed, with the value false.
		if (failed == null) {
			failed = new AtomicBoolean();
		}
		String displayString;
		try {
			displayString = computeDisplayString();
		} catch (Exception e) {
			failed.set(true);
			DVTLogger.INSTANCE.logError(e);
			// On failure a fallback label is shown instead of an exception, for example "Extract
			// to variable - Internal error occured".
			displayString = getLabel() + " - Internal error occured";
		}
		return displayString;
	}

	// CHANGE
	
	@Override
	public Change getChange() {
		try {
			// compute the change if none has been built yet
			if ((change == null || change.getEdit() == null || change.getEdit().getChildren().length == 0)
					&& (compositeChange == null || compositeChange.getChildren().length == 0)) {
				prepare(document);
				computeStatus();
			}
			// computeStatus may leave both changes null, and in that case there is nothing to
			// return.
			if (change == null && compositeChange == null) {
				return null;
			}
			// applyChange runs here as well, so building the Change also performs the subclass's
			// apply step.
			applyChange(document);
			return change != null ? change : compositeChange;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Gets the proposal category.
	 * 
	 * @return the proposal category.
	 */
	public String getCategory() {
		return category;
	}
	
	/**
	 * Sets the proposal category.
	 * 
	 * @param category the proposal category.
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	
	@Override
	public IDocument getTriggerDocument() {
		return document;
	}
	
	@Override
	public void setTriggerDocument(IDocument document) {
		this.document = document;
	}

}
