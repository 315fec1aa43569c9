/*
 * Decides whether a text selection in a Verilog editor may be extracted. checkPreconditions must
 * run first: it reads the selection from getSelection, records its text and start and end offsets,
 * finds the definition elements at both ends and asks the subclass for the extraction scope,
 * storing all of them in fields. checkContext then uses those fields to reject selections in
 * precompiled files, selections that cut identifiers or cross partitions, selections that split
 * operator expressions, and selections that reach into a loop header. Subclasses supply the
 * selection, how it is resolved, the scope and the handling of operators.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtilsBase;
import ro.evvono.vlogdt.ui.editor.quickassist.util.CollectOperatorHidsInSelection;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;

/**
 * Defines the base Verilog preconditions (common to the extract quick assists) for which
 * a selection quick assist can be applied.
 */
public abstract class AbstractQuickAssistExtractProcessorCommon extends VlogAbstractQuickAssistProcessor {

	/**
	 * These fields are set by checkPreconditions and read by checkContext and its helpers.
	 * selectionEnd is start plus length, so it is the offset just past the last selected
	 * character.
	 */
	protected RfDefElement startElement;
	protected RfDefElement endElement;
	protected RfDefElement extractScope;
	protected String selectedText;
	protected int selectionStart;
	protected int selectionEnd;

	protected AbstractQuickAssistExtractProcessorCommon(ITextViewer viewer) {
		super(viewer);
	}

	/**
	 * Checks preconditions upon selection to be accounted for in order to later apply the extraction.
	 */
	@Override
	protected boolean checkPreconditions() {
		if (!super.checkPreconditions()) {
			return false;
		}

		ISelection selection = getSelection();
		if (selection.isEmpty()) {
			return false;
		}

		if (!(selection instanceof ITextSelection)) {
			return false;
		}

		ITextSelection textSelection = (ITextSelection) selection;
		selectedText = textSelection.getText();
		selectionStart = textSelection.getOffset();
		selectionEnd = textSelection.getOffset() + textSelection.getLength();

		startElement = (RfDefElement) RfUtilsBase.getElementAtOffset(editor, document, selectionStart);
		endElement = (RfDefElement) RfUtilsBase.getElementAtOffset(editor, document, selectionEnd);

		if (!isSelectionResolved()) {
			return false;
		}

		extractScope = findExtractScope();
		if (extractScope == null) {
			return false;
		}

		// A scope with virtual offsets is rejected even when everything else resolved.
		if (extractScope.hasVirtualOffsets()) {
			return false;
		}

		return true;
	}

	/**
	 * An operator lying fully inside the selection passes, and one that ends past the selection
	 * end fails. One that only starts before the selection passes when its first right-hand value
	 * is an operator opening at the same boundary; otherwise spansSelectionStart decides. Example:
	 * with a selection from 10 to 20, an operator from 12 to 18 passes and one from 5 to 25 fails.
	 */
	private boolean isWithinSelection(RfHidOperator operator) {

		// The operator is not entirely covered by the selection.
		if ((operator.getOpenBoundary() < selectionStart) || (operator.getCloseBoundary() > selectionEnd)) {

			// The operator ends after the selection, so the selection cuts through it.
			if (operator.getCloseBoundary() > selectionEnd) {
				return false;
			} else {

				// Check if the first right-hand operator opens at the same boundary as the operator.
				IHidObject parentOperator = operator.getFirstRHValue();
				if ((parentOperator instanceof RfHidOperator) && (((RfHidOperator) parentOperator).getOpenBoundary() == operator.getOpenBoundary())) {
					return true;
				} else {
					return spansSelectionStart(operator);
				}
			}
		}

		return true;
	}

	/**
	 * Walks down the chain of left-hand operators, comparing each one with the precedence of the
	 * starting operator. The walk fails on a higher-precedence left operand, on a first right-hand
	 * operator that opens before the selection, or on a missing occurrence. It succeeds at the
	 * first operator whose occurrence lies before the selection start and whose close boundary
	 * reaches that start. A chain ending in a non-operator fails.
	 */
	private boolean spansSelectionStart(RfHidOperator operator) {

		if (operator.getOpenBoundary() >= selectionStart) {
			return false;
		}

		int currentOperatorPrecedence = VlogQuickAssistUtil.OperatorPrecedence.getOperatorPrecedence(operator);
		RfHidOperator currentOperator = operator;
		IHidObject lhValue = currentOperator.getLHValue();

		while (lhValue instanceof RfHidOperator) {
			currentOperator = (RfHidOperator) lhValue;

			int lhValuePrecedence = VlogQuickAssistUtil.OperatorPrecedence.getOperatorPrecedence(currentOperator);
			if (lhValuePrecedence > currentOperatorPrecedence) {
				return false;
			}

			IHidObject rhValue = currentOperator.getFirstRHValue();
			if (rhValue instanceof RfHidOperator) {
				if (((RfHidOperator) rhValue).getOpenBoundary() < selectionStart) {
					return false;
				}
			}

			HidOccurrence occurrence = currentOperator.getOccurrence();
			if (occurrence == null) {
				return false;
			}

			if ((occurrence.getOffset() < selectionStart) && (currentOperator.getCloseBoundary() >= selectionStart)) {
				return true;
			}

			lhValue = currentOperator.getLHValue();
		}

		return false;
	}
	
	private boolean canExtractElement(RfDefElement rfElement) {
		
        // Operators are gathered from the scope's named element using the parser path and the
        // selection bounds. When there are none, no expression can be split, so extraction is
        // allowed.
        CollectOperatorHidsInSelection collectOperators = new CollectOperatorHidsInSelection(editor.getParserPath(), selectionStart, selectionEnd);
        rfElement.getNamedElement().visitHidObject(null, collectOperators);
        
        if (collectOperators.getOperators().isEmpty()) {
        	return true;
        }
        
        Set<RfHidOperator> outermostOperators = collectOutermostOperators(collectOperators);
        
        // The subclass receives the outermost operators before they are checked; each of them must
        // then pass isWithinSelection.
        applyOperators(outermostOperators);
		if (outermostOperators == null || outermostOperators.isEmpty()) {
			return true;
		}
		
		for (RfHidOperator operator: outermostOperators) {
			if (!isWithinSelection(operator)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Depends on the collector's iteration order. Operators lying inside the current one are
	 * skipped, an operator that contains the current one replaces it, and any other operator saves
	 * the current one and takes its place. Example: A from 5 to 30, B from 10 to 15 and C from 40
	 * to 50 give A and then C. Gives null when there are no operators.
	 */
	private Set<RfHidOperator> collectOutermostOperators(CollectOperatorHidsInSelection collectOperators) {
	
		Iterator<RfHidOperator> iterator = collectOperators.getOperators().iterator();
		if (!iterator.hasNext()) {
			return null;
		}
		
		RfHidOperator current = iterator.next();
		Set<RfHidOperator> outermostOperators = new LinkedHashSet<>();
		
		while (iterator.hasNext()) {
			RfHidOperator next = iterator.next();
			if (isEnclosedBy(current,next)) {
				continue;
			}
			if (encloses(current,next)) {
				current = next;
			} else {
				if (!outermostOperators.contains(current)) {
					outermostOperators.add(current);
				}
				current = next;
			}
		}
		
		if (!outermostOperators.contains(current)) {
			outermostOperators.add(current);
		}
		
		return outermostOperators;
	}
	
	/**
	 * True when current lies inside next, with inclusive bounds. Equal ranges therefore satisfy
	 * both tests, and because isEnclosedBy is checked first such operators are skipped.
	 */
	private boolean encloses(RfHidOperator current, RfHidOperator next) {
		if (current.getOpenBoundary() >= next.getOpenBoundary() && current.getCloseBoundary() <= next.getCloseBoundary()) {
			return true;
		}
		return false;
	}
	
	private boolean isEnclosedBy(RfHidOperator current, RfHidOperator next) {
		if (next.getOpenBoundary() >= current.getOpenBoundary() && next.getCloseBoundary() <= current.getCloseBoundary()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only for-init and for-step operators qualify. The end is moved back over trailing whitespace
	 * in the selected text; for example, a selection ending at 20 whose text ends in two spaces is
	 * treated as ending at 18. The result is true when the operator covers that trimmed selection
	 * and the selection starts before the operator's left-hand value.
	 */
	private boolean isLoopHeaderPart(RfHidOperator operator) {
		
		if (operator.isForInit() || operator.isForStep()) {
			int operatorEnd = selectionEnd;
			for (int index = selectedText.length() - 1; index >= 0 && Character.isWhitespace(selectedText.charAt(index)); index--){
				operatorEnd--;
			}
			if (operator.getOpenBoundary() <= selectionStart && operator.getCloseBoundary() >= operatorEnd) {
				int lhValueStart = ((RfHidOperator) operator.getLHValue()).getOffset();
				if (selectionStart >= operator.getOpenBoundary() && selectionStart < lhValueStart) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private boolean containsLoopHeader() {
		
		// An AtomicBoolean lets the anonymous visitor record the result, since it can only capture
		// effectively final locals.
		AtomicBoolean foundLoopHeader = new AtomicBoolean(false);
		
		// Only a start element that is an action block is searched, by visiting the operators of
		// each of its actions.
		if (!(startElement instanceof RfActionBlockDef)) {
			return false;
		}
		
		List actions = ((RfActionBlockDef) startElement).getNamedElements();
		if (actions == null) {
			return false;
		}
		
		for (RfNamedElement action : (List<RfNamedElement>) actions) {
			// The visitor returns false for every operator once a loop header has been found, and
			// for operators that open after the selection end.
			action.visitHidObject(null, (new HidOperatorVisitor(null, false) {
				@Override
				public boolean visit(HidOperator hidOperator) {

				    if(foundLoopHeader.get()) {
						return false;
					}
					
					if (AbstractQuickAssistExtractProcessorCommon.this.selectionEnd < hidOperator.getOpenBoundary()) {
						return false;
					}
					
					if (isLoopHeaderPart((RfHidOperator) hidOperator)) {
						foundLoopHeader.set(true);
						return false;
					}

					return true;
				}
			}));
		}
		
		return foundLoopHeader.get();
	}
	
	/**
	 * Checks whether the selection bounds, partitions and content allow the extraction.
	 */
	@Override
	public boolean checkContext() {
		try {
			if (PrecompiledDBUtils.isPrecompiled(resource.getProject(), editor.getParserPath())) {
				return false;
			}

			// Rejects a selection whose neighbouring character, before the start or at the end, is
			// a Java identifier part, because the selection would cut a name. Example: selecting
			// "bc" inside "abcd" fails here.
			if (selectionStart > 0 && Character.isJavaIdentifierPart(document.get(selectionStart - 1, 1).charAt(0))) {
				return false;
			}

			if (selectionEnd < document.getLength() - 1 && Character.isJavaIdentifierPart(document.get(selectionEnd, 1).charAt(0))) {
				return false;
			}

			// Content types come from the "__vlog_partitioning" partitioning. A start outside the
			// default partition is rejected only when the character before it is also outside, so
			// a selection that begins at the document start passes this test.
			String startContentType = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", selectionStart,
					false);
			String endContentType = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", selectionEnd, false);

			if (!startContentType.equals(IDocument.DEFAULT_CONTENT_TYPE)
					&& (selectionStart > 0 && !((IDocumentExtension3) document).getContentType("__vlog_partitioning",
							selectionStart - 1, false).equals(IDocument.DEFAULT_CONTENT_TYPE))) {
				return false;
			}

			// An end outside the default partition is rejected only when it is before the last
			// character and the characters just before and just after it are outside the default
			// partition as well.
			if (!endContentType.equals(IDocument.DEFAULT_CONTENT_TYPE) && selectionEnd < document.getLength() - 1
					&& !((IDocumentExtension3) document).getContentType("__vlog_partitioning", selectionEnd - 1, false).equals(
							IDocument.DEFAULT_CONTENT_TYPE)
					&& !((IDocumentExtension3) document).getContentType("__vlog_partitioning", selectionEnd + 1, false).equals(
							IDocument.DEFAULT_CONTENT_TYPE)) {
				return false;
			}

			if (!DVTDocumentUtils.areOffsetsInSamePartition(document, selectionStart, selectionEnd, "__vlog_partitioning")) {
				return false;
			}
			
			// The remaining tests use extractScope and startElement, which checkPreconditions
			// sets.
			if (DVTQuickAssistUtil.hasConflictingHid(extractScope, selectionStart, selectionEnd)) {
				return false;
			}
			
			if (!canExtractElement(extractScope)) {
				return false;
			}
			
			if (containsLoopHeader()) {
				return false;
			}

			// A selection of whitespace only is rejected, even after all the structural tests
			// pass.
			if (selectedText.trim().isEmpty()) {
				return false;
			}

		} catch (Exception ex) {
			// Any exception is logged and makes the selection count as not extractable.
			DVTLogger.INSTANCE.logError(ex);
			return false;
		}

		return true;
	}

	/**
	 * Called after startElement and endElement are set; returning false ends checkPreconditions
	 * before a scope is found.
	 */
	protected abstract boolean isSelectionResolved();

	/**
	 * A null result makes checkPreconditions return false.
	 */
	protected abstract RfDefElement findExtractScope();
	
	protected abstract void applyOperators(Set<RfHidOperator> operators);

	protected abstract ISelection getSelection();

}
