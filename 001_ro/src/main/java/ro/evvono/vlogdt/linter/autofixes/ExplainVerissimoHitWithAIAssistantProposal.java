/*
 * Offers "explain this linter hit with the AI Assistant" both as a content-assist completion
 * proposal and as a marker quick fix. The constructor pulls the hit out of a marker attribute and
 * keeps it in the one field. The apply and run entry points both go through runInternal, which
 * hands the hit and its file's canonical path to the AI autofix manager. The display string, label
 * and description all come from the hit's check name.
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
 * Explain the Verissimo Hit using the configured AI Assistant.
 *
 */
public class ExplainVerissimoHitWithAIAssistantProposal
		implements ICompletionProposal, IMarkerResolution2 {

	/**
	 * the hit for which we want to apply the autofix
	 */
	private OVMComplianceCheckHit hit;

	/**
	 * Reads the hit stored under the linting-problems attribute key; the cast expects that value
	 * to be an OVMComplianceCheckHit. If the marker is null, the attribute is absent, or reading
	 * it throws (the error is logged), the hit field stays null.
	 */
	public ExplainVerissimoHitWithAIAssistantProposal(IMarker marker) {
		if (marker == null) {
			return;
		}

		try {
			OVMComplianceCheckHit hitFromMarker = (OVMComplianceCheckHit) marker
					.getAttribute(
							"ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");

			if (hitFromMarker == null) {
				return; // no hit stored on the marker
			}

			this.hit = hitFromMarker;

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}
	}

	@Override
	public void apply(IDocument document) {
		runInternal();
	}

	@Override
	public void run(IMarker marker) {
		runInternal();
	}

	/**
	 * Ignores the document and marker arguments; only the hit captured at construction drives the
	 * request.
	 */
	private void runInternal() {
		VerissimoAIAutofixManager.getInstance4()
				.explainHitsUsingAIAssistant(hit, hit.getPath().getCanonicalPath());
	}

	/**
	 * In JFace, returning null here leaves the editor selection unchanged after apply.
	 */
	@Override
	public Point getSelection(IDocument document) {
		return null;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	/**
	 * Label and description reuse this text, so a check named Foo shows as "Explain Foo failure
	 * using AI Assistant".
	 */
	@Override
	public String getDisplayString() {
		return "Explain " + hit.getCheck().getName() + " failure using AI Assistant";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.IMG_LINTER);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public String getLabel() {
		return getDisplayString();
	}

	@Override
	public String getDescription() {
		return getDisplayString();
	}

}
