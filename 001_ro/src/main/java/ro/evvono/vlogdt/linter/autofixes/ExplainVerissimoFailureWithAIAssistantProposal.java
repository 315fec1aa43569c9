/*
 * Offers a linter check failure as both a content-assist proposal and a marker quick-fix that asks
 * the AI autofix manager to explain it. The constructor reads the failure hit from a marker
 * attribute into one field. Both entry points, apply and run, go through runInternal, and the
 * label, description and display text are all built from that same hit's check name.
 */
package ro.evvono.vlogdt.linter.autofixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IMarkerResolution2;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * Marker resolution that triggers Verissimo to explain the selected failure using the AI
 * assistant.
 * 
 */
public class ExplainVerissimoFailureWithAIAssistantProposal implements ICompletionProposal, IMarkerResolution2 {

	/**
	 * Set only when the constructor finds a hit on the marker; otherwise it stays null.
	 */
	private OVMComplianceCheckHit hit;

	/**
	 * Constructor setting the associated marker.
	 * 
	 * @param marker
	 *            the associated marker
	 */
	public ExplainVerissimoFailureWithAIAssistantProposal(IMarker marker) {
		if (marker == null) {
			return;
		}

		OVMComplianceCheckHit hitFromMarker;
		try {
			// Reads the object stored under this attribute key; the cast expects it to be an
			// OVMComplianceCheckHit.
			hitFromMarker =
					(OVMComplianceCheckHit) marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
			if (hitFromMarker == null) {
				return;
			}
		} catch (CoreException e) {
			// A failed read is logged and leaves hit unset instead of throwing from the
			// constructor.
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		this.hit = hitFromMarker;
	}

	@Override
	public void apply(IDocument document) {
		runInternal();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IMarkerResolution#run(org.eclipse.core.resources.IMarker)
	 */
	public void run(IMarker marker) {
		// The marker argument is not used; the hit captured at construction is explained instead.
		runInternal();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text
	 * .IDocument)
	 */
	public Point getSelection(IDocument document) {
		// Returning null requests no new selection after the proposal is applied.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getDisplayString()
	 */
	@Override
	public String getDisplayString() {
		// For a check named Naming this yields "Explain Naming failure using AI Assistant".
		return new StringBuilder().append("Explain ").append(hit.getCheck().getName()).append(
				" failure using AI Assistant").toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.IMG_LINTER);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IMarkerResolution2#getLabel()
	 */
	public String getLabel() {
		return getDisplayString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IMarkerResolution2#getDescription()
	 */
	public String getDescription() {
		return getDisplayString();
	}

	private void runInternal() {
		// Passes the hit together with the canonical form of its path, so the manager receives
		// both the failure and where it occurred.
		VerissimoAIAutofixManager.getInstance().explainHitsUsingAIAssistant(hit, hit.getPath().getCanonicalPath());
	}
}
