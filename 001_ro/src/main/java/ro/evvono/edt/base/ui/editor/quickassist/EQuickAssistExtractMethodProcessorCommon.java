/*
 * Decides whether the "Extract to method" and "Extract to TCM" quick assists apply to the selected
 * text, and builds both proposals. checkSelection takes the selection from the subclass, records
 * its text and offsets, finds reflection scopes at both ends, validates the range and picks the
 * enclosing method layer or block as the target. checkContext rejects selections that cut through
 * identifiers, cut into non-default partitions, span partitions, are blank or contain return.
 * createProposals reads the fields that checkSelection set.
 */
package ro.evvono.edt.base.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;

public abstract class EQuickAssistExtractMethodProcessorCommon extends EAbstractQuickAssistProcessor {

	public static final String extractToMethodLabel = "Extract to method";
	public static final String extractToTcmLabel = "Extract to TCM";

	/**
	 * Reflection scopes at the selection's start and end offsets, set by checkSelection and
	 * compared by isValidRange.
	 */
	protected RfDefElement startScope;
	protected RfDefElement endScope;
	/**
	 * Enclosing method layer or block that the selection is extracted from; null makes
	 * checkSelection fail.
	 */
	protected RfDefElement extractTarget;

	protected String selectedText;
	protected int startOffset;
	protected int endOffset;
	ITextEditor editor;

	protected EQuickAssistExtractMethodProcessorCommon(IEPluginConfig pluginConfig, ITextViewer viewer, ITextEditor editor) {
		super(pluginConfig, viewer);
		this.editor = editor;
	}

	@Override
	public boolean checkSelection() {

		if (!super.checkSelection()) {
			return false;
		}

		ISelection visibleRegion = createTextSelection();

		if (visibleRegion.isEmpty()) {
			return false;
		}

		if (!(visibleRegion instanceof ITextSelection)) {
			return false;
		}

		ITextSelection selection = (ITextSelection) visibleRegion;

		selectedText = selection.getText();
		startOffset = selection.getOffset();
		// endOffset is exclusive: offset 100 with length 40 gives 140.
		endOffset = selection.getOffset() + selection.getLength();

		try {
			int startLineNumber = document.getLineOfOffset(startOffset);
			IRfScopeElement startElement = RfUtils.getRfScope(pluginConfig.getRfManager(), editor, document,
					startOffset,
					startLineNumber);

			// A start scope that is itself a method layer is rejected, while the end scope may be
			// any definition element.
			if (!(startElement instanceof RfDefElement) || startElement instanceof RfMethodLayer) {
				return false;
			}

			int endLineNumber = document.getLineOfOffset(endOffset);
			IRfScopeElement endElement = RfUtils.getRfScope(pluginConfig.getRfManager(), editor, document,
					endOffset,
					endLineNumber);
			if (!(endElement instanceof RfDefElement)) {
				return false;
			}

			startScope = (RfDefElement) startElement;
			endScope = (RfDefElement) endElement;

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (!isValidRange()) {
			return false;
		}

		extractTarget = findExtractTarget();

		if (extractTarget == null) {
			return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor#isApplicable()
	 */
	@Override
	public boolean checkContext() {
		try {

			// The character before the start must not be an identifier part, so a selection that
			// begins mid-word is rejected.
			if (startOffset > 0 && Character.isJavaIdentifierPart(document.get(startOffset - 1, 1).charAt(0))) {
				return false;
			}

			// The same test after the end applies only while endOffset is below the document
			// length minus one.
			if (endOffset < document.getLength() - 1
					&& Character.isJavaIdentifierPart(document.get(endOffset, 1).charAt(0))) {
				return false;
			}

			String startRegionCT = ((IDocumentExtension3) document).getContentType(
					"__e_partitioning",
					startOffset, false);

			String endRegionCT = ((IDocumentExtension3) document).getContentType("__e_partitioning",
					endOffset, false);

			// A start inside a non-default partition is allowed only at offset 0 or when the
			// preceding character is in the default partition, that is, at the partition's
			// beginning.
			if (!startRegionCT.equals(IDocument.DEFAULT_CONTENT_TYPE) && startOffset > 0 && !((IDocumentExtension3) document)
					.getContentType("__e_partitioning",
							startOffset - 1,
							false).equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				return false;
			}

			// An end inside a non-default partition is rejected only when the characters on both
			// sides of it are also non-default, so the end sits in the middle of that partition.
			if (!endRegionCT.equals(IDocument.DEFAULT_CONTENT_TYPE) && endOffset < document.getLength() - 1
					&& !((IDocumentExtension3) document)
							.getContentType("__e_partitioning", endOffset - 1,
									false)
							.equals(IDocument.DEFAULT_CONTENT_TYPE)
					&& !((IDocumentExtension3) document).getContentType("__e_partitioning",
							endOffset + 1, false).equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				return false;
			}

			// Both offsets must also fall in the same partition of the "__e_partitioning"
			// partitioning.
			if (!DVTDocumentUtils.areOffsetsInSamePartition(document, startOffset, endOffset,
					"__e_partitioning")) {
				return false;
			}

			if (selectedText.trim().isEmpty()) {
				return false;
			}

			if (selectionHasReturn()) {
				return false;
			}

			return true;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

	private boolean selectionHasReturn() {

		// A plain text search runs first; only when "return" appears does EQuickFixUtil check the
		// document between the offsets for it as an identifier.
		int index = selectedText.indexOf("return");
		if (index == -1) {
			return false;
		}

		return EQuickFixUtil.containsIdentifier(document, "return", startOffset, endOffset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProcessor#computeProposals()
	 */
	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {

		// The method proposal comes first, then the TCM proposal, both built from the same
		// selection state.
		List<DVTAbstractQuickAssistProposal> result = createProposals(false, extractToMethodLabel);
		result.addAll(createProposals(true, extractToTcmLabel));
		return result;
	}

	private List<DVTAbstractQuickAssistProposal> createProposals(boolean toTcm, String label) {

		ArrayList<DVTAbstractQuickAssistProposal> result = new ArrayList<DVTAbstractQuickAssistProposal>();

		result.add(
				new QuickAssistExtractMethodProposal(
						label, startOffset, endOffset, selectedText, extractTarget, file, document,
						editor,
						toTcm));

		return result;
	}

	protected boolean isValidRange() {

		// The range is rejected only when the scopes differ and neither boundary matches:
		// startOffset equal to the start scope's start, or endOffset equal to the end scope's end,
		// is enough to accept it.
		if (startScope != endScope && startOffset != startScope.getStartOffset()
				&& endOffset != endScope.getEndOffset()) {
			return false;
		}

		return true;
	}

	protected RfDefElement findExtractTarget() {

		// The nearest enclosing method layer is preferred; without one, the enclosing block that
		// covers the offsets is used.
		Object[] structs = EQuickFixUtil.findEnclosingLayer(startScope, new NullProgressMonitor(),
				new Class[] {
						RfMethodLayer.class });

		if (structs == null || structs.length == 0) {
			return EQuickFixUtil.findEnclosingBlock(startScope, startOffset, endOffset);
		}

		return (RfDefElement) structs[0];
	}

	/**
	 * checkSelection needs a non-empty ITextSelection from this method for the assist to apply.
	 */
	protected abstract ISelection createTextSelection();
}
