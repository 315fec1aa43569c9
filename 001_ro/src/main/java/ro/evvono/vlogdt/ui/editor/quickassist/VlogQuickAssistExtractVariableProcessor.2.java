package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Processor for adding "Extract Local Variable" quick assist.
 */
public class VlogQuickAssistExtractVariableProcessor extends AbstractQuickAssistExtractProcessor {

	/**
	 * List of regions that represent the token that is about to be extracted into a
	 * variable.
	 */
	private List<IRegion> variableRegions;

	/**
	 * The type that will be used to create the new variable.
	 */
	private TypeName typeName;

	/**
	 * Set of hid operators.
	 */
	private Set<RfHidOperator> hidOperators;

	public VlogQuickAssistExtractVariableProcessor(ITextViewer viewer) {
		super(viewer);
	}

	/**
	 * Checks preconditions for the quick assist.
	 *
	 * @return true if the preconditions of the super class hold
	 */
	@Override
	protected boolean checkPreconditions() {
		// This adds no check beyond the superclass, so it returns the same result.
		if (super.checkPreconditions() == false) {
			return false;
		}
		return true;
	}

	/**
	 * The type must be computed before the statement-end test because a selection whose type
	 * cannot be resolved is rejected at once.
	 */
	@Override
	public boolean checkContext() {
		// if one of the check fails return right away
		if (super.checkContext() == false)
			return false;

		// compute the type of the selected text
		typeName = VlogQuickAssistUtil.computeTypeName(project3, document, extractScope.getParserPath(),
				null, selectionStart, selectionEnd, selectedText,
				extractScope.getNamedElement(), extractScope, hidOperators, true);

		if (typeName == null) {
			return false;
		}

		// reject selections containing a statement end
		try {
			// A selection that holds a statement end is not a single expression and cannot become
			// one variable initialiser.
			if (DVTQuickAssistUtil.containsStatementEnd(document, selectionStart, selectionEnd, "__vlog_partitioning")) {
				return false;
			}
		} catch (BadLocationException | BadPartitioningException e) {
			// A bad offset or partitioning is logged and the assist is hidden rather than shown in
			// a broken state.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposalList = new ArrayList<DVTAbstractQuickAssistProposal>();

		try {
			// if the extract scope is a declaration and declares an extern function
			// the definition will be taken as it is in its body where the local variable should be added
			RfDefElement scope = extractScope;

			RfNamedElement namedElement = extractScope.getNamedElement();
			// For an extern function definition, the search area is the implementation body,
			// because the occurrences to replace live there.
			if (extractScope instanceof RfFunctionDef) {
				if (namedElement != null) {
					if (namedElement.isExtern()) {
						scope = namedElement.getImplementation();
					}
				}
			}

			// An extern element with no implementation gives no scope, so no proposal is offered.
			if (scope == null) {
				return proposalList;
			}

			int offset = scope.getStartOffset();
			// The length is end minus start, for example 120 - 100 = 20 characters read from
			// offset 100.
			String scopeText = document.get(offset, scope.getEndOffset() - offset);

			// find all occurrences of the selected text in the extract scope
			variableRegions =
					DVTQuickAssistUtil.findRegions(selectedText, offset, scopeText, "__vlog_partitioning", document);

			// The "replace all" proposal is offered only when the text occurs more than once; the
			// single-replace proposal is always added after it.
			if (variableRegions.size() > 1) {
				// create the extract to local variable proposal, that will replace all findings of the
				// selected token with the new variable declared
				proposalList.add(new QuickAssistExtractVariableProposal(typeName, this.extractScope,
						selectionStart, selectionEnd, startElement, variableRegions, "Extract to local variable", true ,file));
			}
			// create the extract to local variable proposal, that will replace only the selected token
			proposalList.add(new QuickAssistExtractVariableProposal(typeName, this.extractScope,
					selectionStart, selectionEnd, startElement, variableRegions, "Extract to local variable", false, file));


		} catch (Exception e) {
			// Any failure is logged and yields the proposals built so far, possibly none.
			DVTLogger.INSTANCE.logError(e);
		}

		return proposalList;
	}

	@Override
	protected boolean isSelectionResolved() {
		// Variable extraction needs the whole selection inside one element, which is stricter than
		// the method processor.
		if (startElement == endElement) { // if start and end elements are not equal that selection could not be resolved properly
			return true;
		}
		return false;
	}

	@Override
	protected RfDefElement findExtractScope() {
		// Get the selection function/task
		Set<Class<? extends RfNamedElement>> orClasses = new HashSet<Class<? extends RfNamedElement>>();
		orClasses.add(RfFunction.class);
		orClasses.add(RfActionBlock.class);

		return VlogQuickFixUtil.getInstance().findDefElement(
				// get the selection start
				selectionStart,
				// the editor where the selection is done
				editor,
				// only find functions, tasks and action blocks
				orClasses);
	}

	@Override
	protected void applyOperators(Set<RfHidOperator> operators) {
		this.hidOperators = operators;
	}

}
