/*
 * Adapts the shared editor quick-fix processor to this language by handing its plugin
 * configuration to the helpers that build fixes, assists and scopes. Quick fixes come from a
 * utility singleton, the reflection scope for a cursor offset comes from the configured reflection
 * manager, and the only quick assists offered are extract-method proposals. The configuration is
 * set once in the constructor and read on each of these paths.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.quickassist.EQuickAssistExtractMethodProcessor;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;

public class EEditorQuickFixProcessor extends EditorQuickFixProcessor {

	/**
	 * Passed to every helper; it also supplies the reflection manager used for scope lookup.
	 */
	private IEPluginConfig pluginConfig;

	public EEditorQuickFixProcessor(IEPluginConfig pluginConfig,
			ITextEditor textEditor) {
		super(textEditor);
		this.pluginConfig = pluginConfig;
	}

	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind,
			boolean isHierarchical, IMarker marker, ITextViewer viewer,
			IRfScopeElement scope, int offset, Position position,
			String elementName, List<ICompletionProposal> quickFixItems,
			boolean isUniversalMarker) {
		// A NullProgressMonitor is passed, so fix computation reports its progress nowhere.
		return EQuickFixUtil.getInstance().getQuickFixes(pluginConfig,
				quickFixKind, isHierarchical, marker, viewer, scope, offset,
				position, elementName, quickFixItems, isUniversalMarker,
				new NullProgressMonitor());
	}

	@Override
	public IRfScopeElement getRfScope(ITextEditor targetSourceEditor, IDocument targetDocument,
			int offset) {
		try {
			// getLineOfOffset is zero-based while the scope lookup takes a one-based line, so an
			// offset on the first line gives 0 and is passed on as 1.
			int line = targetDocument.getLineOfOffset(offset) + 1;
			return RfUtils.getRfScope(pluginConfig.getRfManager(), targetSourceEditor, targetDocument, offset, line);
		} catch (BadLocationException e) {
			// An offset outside the document is logged and gives a null scope, which callers must
			// handle.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public Set<String> getQuickFixMarkerIds() {
		// Quick fixes are offered only for semantic and syntax markers, while all marker classes
		// count as problems.
		return EProblemCategories.semanticAndSyntaxMarkerClasses;
	}

	@Override
	public Set<String> getProblemMarkerIds() {
		return EProblemCategories.allMarkerClasses;
	}

	@Override
	public  ICompletionProposal[] getQuickAssistProposals(ITextViewer viewer) {
		List<ICompletionProposal> quickAssistProposals = new ArrayList<ICompletionProposal>();

		DVTAbstractQuickAssistProposal[] proposals = new EQuickAssistExtractMethodProcessor(pluginConfig, viewer, fTextEditor).getProposals(false);
		// A null or empty result leaves the list empty, so an empty array is returned rather than
		// null.
		if (proposals != null && proposals.length != 0) {
			quickAssistProposals.addAll(Arrays.asList(proposals));
		}
		return quickAssistProposals.toArray(new ICompletionProposal[quickAssistProposals.size()]);
	}

	@Override
	public Comparator<? super ICompletionProposal> getProposalsSorter() {
		return null;
	}

}
