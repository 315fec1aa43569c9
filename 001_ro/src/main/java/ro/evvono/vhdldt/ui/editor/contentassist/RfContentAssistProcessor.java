/*
 * Supplies code completion for the editor. It asks an R2L proposal manager for candidate elements
 * at the caret and wraps each one in a lazy completion proposal. The manager passed to the
 * constructor provides the project, current scope, file and an auto-instance flag, and all of them
 * are read at completion time. Proposals are computed only when a project exists and a feature
 * check on it passes. A null result, including after any exception (which is logged), means no
 * proposals. Context information and auto-activation are not supported, so those methods return
 * null.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.IRfContentAssistProcessor;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.r2lparser.R2LProposalManager;
import ro.evvono.vhdldt.r2lparser.R2LResultContainer;

public class RfContentAssistProcessor implements IContentAssistProcessor, IRfContentAssistProcessor {
	/**
	 * Shared source of editor state; every completion request reads the project, scope, file and
	 * auto-instance flag from it again instead of caching them.
	 */
	protected VhdlContentAssistProcessorManager manager;
	/**
	 * Records whether the most recent result container reported no parts; every successful
	 * proposal computation overwrites it.
	 */
	protected boolean getResult;

	public RfContentAssistProcessor(VhdlContentAssistProcessorManager contentAssistProcessorManager) {
		this.manager = contentAssistProcessorManager;
	}

	public VhdlContentAssistProcessorManager getManager() {
		return manager;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		try {
			RfProject currProject = manager.getProject();
			if (currProject == null)
				return null;

			// An unknown project or a disabled feature both give null, which JFace treats as
			// having no proposals.
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(currProject.getProject(), "F7668646C"))
				return null;
			
			ICompletionProposal[] proposals = computeProposals(viewer, offset);
			if (proposals == null)
				return null;

			return proposals;

		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewerProvided, int documentOffsetProvided) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	private ICompletionProposal[] computeProposals(ITextViewer viewer, int offset) {
		try {
			// The auto-instance flag is checked before parsing, after parsing and before building
			// proposals, so if it becomes set while proposals are being computed, the work done so
			// far is discarded and null is returned.
			if (manager.isAutoInstanceDisabled())
				return null;
			IDocument document = viewer.getDocument();
			if (document == null)
				return null;

			R2LProposalManager propMgr = new R2LProposalManager(
					manager.getProject(),
					manager.getCurrentScope(),
					manager.getCurrentFile(),
					document,
					offset);
			R2LResultContainer let = propMgr.computeProposals();

			if (let == null)
				return null;
			if (manager.isAutoInstanceDisabled())
				return null;

			IRfNamedElement[] result = let.elements;
			IRfScope scope = let.scope;

			getResult = let.hasNoParts();

			if (manager.isAutoInstanceDisabled())
				return null;

			// The container's typed prefix goes through the parameter named errorMessage and its
			// partial flag through hasMoreParts; each proposal receives both along with the
			// replacement offset.
			return createProposals(viewer, result, let.prefix, offset, let.partial, scope);

		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
			return null;
		}

	}

	/**
	 * Returns null only when parts is null; an empty parts array produces an empty proposal array.
	 * Both preferences are read once per call and shared by every proposal.
	 */
	private ICompletionProposal[] createProposals(ITextViewer viewer, IRfNamedElement[] parts, String errorMessage,
			int insertionOffset, boolean hasMoreParts, IRfScope rfScope) {
		if (parts == null)
			return null;

		int type = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getInt("format.capitalization.data_types");
		boolean multiLine = VhdlPlugin.getInstance().getLsPreferenceStore()
				.getBoolean("ca.insert_optional_arguments");

		List<RfLazyCompletionProposal> proposals = new ArrayList<RfLazyCompletionProposal>();
		for (int i = 0; i < parts.length; i++) {
			IRfNamedElement part = parts[i];
			proposals.add(new RfLazyCompletionProposal(
					viewer,
					viewer.getDocument(),
					part,
					errorMessage,
					insertionOffset,
					hasMoreParts, rfScope, null, type, multiLine));
		}
		return proposals.toArray(new RfLazyCompletionProposal[proposals.size()]);
	}
}
